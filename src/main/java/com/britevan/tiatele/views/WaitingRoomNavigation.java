/*
 * One save callback whose default body does nothing, so implementers may leave it out.
 */
package com.britevan.tiatele.views;

public interface WaitingRoomNavigation {
    default void onSaveSuccess() {
    }
}
