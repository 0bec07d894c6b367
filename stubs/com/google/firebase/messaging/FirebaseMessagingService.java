// Stands in for Firebase Cloud Messaging's service base: turns the start intent into a new token
// or a received message.
//   action "com.google.firebase.messaging.NEW_TOKEN", extra "token": onNewToken(token)
//   action "com.google.firebase.MESSAGING_EVENT": onMessageReceived(message); its extras are the message:
//     "from" the sender (e.g. "/topics/all_users"), "notification.title" and "notification.body"
//     the notification block, every other string extra a data entry (e.g. title, message, body, type)
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    /**
     * Abstract here, while Firebase gives onNewToken and onMessageReceived empty default bodies.
     */
    public abstract void onNewToken(String token);

    public abstract void onMessageReceived(RemoteMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
