package com.britevan.tiatele.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives push messages. A chat-message notification opens SplashActivity with the extra
 * "from_notification_data" set to CHAT_MESSAGE (and the message as "chatMessage").
 */
public class FirebaseMessagingService extends Service {

    public static final String CHAT_MESSAGE = "chat_message";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
