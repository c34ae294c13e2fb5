/*
 * Turns each incoming Firebase message into a system notification built from the "title" and
 * "body" entries of its data payload. Tapping the notification opens EldelorActivity and dismisses
 * the notification.
 */
package com.eldelor.eldelor;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NotificationReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Missing keys give null, leaving the title or text empty.
        String body = remoteMessage.getData().get("body");
        String title = remoteMessage.getData().get("title");
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setContentText(body);
        Intent resultIntent = new Intent(this, EldelorActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating it on each
        // message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // Assigning replaces any flags the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed ID 0 makes each message replace the previous notification rather than
        // stacking.
        notificationManager.notify(0, notification);

    }
}
