/*
 * Only the error callback is abstract; the save and fetch results default to no-ops, so
 * implementers override them selectively.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.MarkedImage;

import java.util.ArrayList;

public interface PainScaleView {
    void onErrorImage(String errormsg);
    default void onSaveImageSuccess(String successmsg) {
    }

    default void onFetchMarkedImages(ArrayList<MarkedImage> successmsg) {
    }
}
