/*
 * Promotes the sharing service to the foreground with notification id 1, declared as a
 * connected-device foreground service.
 */
package app.update;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import ir.ixsatro.app.ShareService;

public abstract class ForegroundHelper {
    public static void startForeground(ShareService service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
