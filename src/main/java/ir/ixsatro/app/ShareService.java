package ir.ixsatro.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import app.update.FileSharer;
import app.update.ForegroundHelper;
import app.update.PollingTask;
import app.update.SharingNotifications;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Foreground service that keeps the share running: it starts FileSharer with the intent's video
 * and "subs", and announces the address while it lives.
 */
public final class ShareService extends Service {
    public Thread poller;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.poller = new Thread(new PollingTask(0), "share-announce");
        this.poller.start();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (SharingNotifications.getChannel(manager) == null) {
            manager.createNotificationChannel(SharingNotifications.createChannel(getString(R.string.app_name)));
        }
        Notification notification = SharingNotifications.createNotificationBuilder(this)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.open_on_tv))
            .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
            .setOngoing(true)
            .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundHelper.startForeground(this, notification);
        } else {
            startForeground(1, notification);
        }
        Uri video = intent == null ? null : intent.getData();
        if (video == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        ArrayList<Uri> extra = intent.getParcelableArrayListExtra("subs");
        ArrayList<Uri> subs = extra == null ? new ArrayList<>() : extra;
        // Opening the files and binding the port stay off the main thread.
        new Thread(() -> {
            try {
                FileSharer.startSharing(this, video, subs);
            } catch (IOException e) {
                // The screen shows the failure once; a share that can't read its file stops.
                FileSharer.stopped = true;
                FileSharer.postUpdate();
                stopSelf();
            }
        }, "share-start").start();
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        this.poller.interrupt();
        FileSharer.stopSharing();
        super.onDestroy();
    }
}
