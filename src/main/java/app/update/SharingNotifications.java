/*
 * Wraps notification and service calls around one fixed channel id, "sharing". Builders, channel
 * lookup and channel creation at low importance all use that id, so they must stay equal for
 * notifications to land on the created channel. startForegroundService only delegates to the
 * activity.
 */
package app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.ShareService;

public abstract class SharingNotifications {
    public static Notification.Builder createNotificationBuilder(ShareService service) {
        return new Notification.Builder(service, "sharing");
    }

    public static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel("sharing");
    }

    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel("sharing", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void prepareChannel() {
    }

    public static void startForegroundService(MainActivity activity, Intent intent) {
        activity.startForegroundService(intent);
    }
}
