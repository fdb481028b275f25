package com.coloros.mcssdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

/**
 * Stand-in for the OPPO push SDK's receiving service (a vendor library, not served): a message
 * delivered to the service ("type" app or spt, "content") reaches processMessage; an app message
 * is shown as a notification, a transparent (spt) message is left to the app.
 */
public class PushService extends Service {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CONTENT = "content";

    private static final String CHANNEL_ID = "push";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String content = intent.getStringExtra(EXTRA_CONTENT);
            if ("spt".equals(intent.getStringExtra(EXTRA_TYPE))) {
                processMessage(this, new SptDataMessage(content));
            } else {
                processMessage(this, new AppMessage(content));
            }
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, AppMessage appMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(appMessage.getContent().hashCode(), builder
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentText(appMessage.getContent())
                .build());
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }
}
