/*
 * Chat callbacks with empty defaults; messages, errors or upload percentages an implementer does
 * not override are dropped.
 */
package com.britevan.tiatele.views;

import com.britevan.tiatele.models.ChatMessage;

public interface ChatView {

    default void onfetchChatData(ChatMessage response) {
    }

    default void onChatError(String message) {
    }

    default void onSuccessUploadFile(ChatMessage response) {
    }

    default void onUploadError(String message) {
    }

    default void onUploadProgress(int percentage) {
    }


}
