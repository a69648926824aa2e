package com.britevan.tiatele.constants;

/**
 * App-wide constants: the chat text key and the ids of the chat notifications.
 */
public class AppConstants {

    /**
     * Key of the AES encryption of chat message text (Encryption.AESCrypt), shared with the
     * chat peers.
     */
    public static final String NODE = "chat-message-key";

    public static final int CHAT_MESSAGE_ID = 1;
    public static final int CHAT_REQUEST_ID = 2;
}
