package com.britevan.tiatele.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.britevan.tiatele.Encryption.AESCrypt;
import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.SplashActivity;
import com.britevan.tiatele.constants.AppConstants;
import com.britevan.tiatele.models.ChatMessage;
import com.google.gson.Gson;

/**
 * Receives push messages. A chat-message notification opens SplashActivity with the extra
 * "from_notification_data" set to CHAT_MESSAGE (and the message as "chatMessage"); any other chat
 * push opens it with its own type, which leads to the chat list.
 * The push service (firebase-messaging is not on the class path) starts this service with the
 * push's data as extras: "notification_type", "body", and for a chat message the message as JSON
 * in "message".
 */
public class FirebaseMessagingService extends Service {

    public static final String CHAT_MESSAGE = "chat_message";
    private static final String CHANNEL_ID = "chat_channel";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("notification_type")) onMessageReceived(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void onMessageReceived(Intent push) {
        String type = push.getStringExtra("notification_type");
        Intent open = new Intent(this, SplashActivity.class).putExtra("from_notification_data", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String title = getString(R.string.chat);
        String text = push.getStringExtra("body");
        int id = AppConstants.CHAT_REQUEST_ID;
        if (CHAT_MESSAGE.equals(type)) {
            ChatMessage message = new Gson().fromJson(push.getStringExtra("message"), ChatMessage.class);
            open.putExtra("chatMessage", message);
            title = message.getSenderName();
            try {
                text = "file".equals(message.getType()) ? message.getFilePath().substring(message.getFilePath().lastIndexOf('/') + 1)
                        : new AESCrypt(AppConstants.NODE).decrypt(message.getMessage());
            } catch (Exception e) {
                text = "";
            }
            id = AppConstants.CHAT_MESSAGE_ID;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.chat), NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent tap = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_tiatele_hub)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
