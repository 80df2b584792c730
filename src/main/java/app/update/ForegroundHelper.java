package app.update;

import android.app.Notification;

import ir.ixsatro.app.ShareService;

public abstract class ForegroundHelper {
    public static void startForeground(ShareService service, Notification notification) {
        service.startForeground(1, notification, 16);
    }
}
