package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Fetches version info from each host in turn and publishes an update event when a newer build is
 * found.
 */
public final class UpdateChecker implements Runnable {
    public final Context context;
    public final long timestamp;

    public UpdateChecker(long j, Context context) {
        super();
        this.timestamp = j;
        this.context = context;
    }

    @Override
    public final void run() {
long timestamp = this.timestamp;
        Context context = this.context;
// Stops at the first host that answers; only when all fail is the check time reset.
for (String host : (List<String>) UpdateManager.hosts) {
            try {
// The timestamp query parameter makes each request URL distinct.
byte[] downloadBytes = UpdateManager.downloadBytes(host + "/PurePlay-android.json?t=" + timestamp);
                Charset charset = kotlin.text.Charsets.UTF_8;
                String text = new String(downloadBytes, charset);
                JSONObject json = new JSONObject(text);
long versionCode = json.getLong("versionCode");
                String versionName = json.getString("versionName");
                Intrinsics.checkNotNullExpressionValue(versionName, "getString(...)");
                String path = json.getString("url");
                URL url = new URL(new URL(host + "/"), path);
                String downloadUrl = url.toString();
                Intrinsics.checkNotNullExpressionValue(downloadUrl, "toString(...)");
                // The hash is lowercased so later comparisons ignore case.
                UpdateInfo updateInfo = new UpdateInfo(versionCode, versionName, downloadUrl, json.getLong("size"), json.getString("sha256").toLowerCase(Locale.ROOT));
                Intrinsics.checkNotNull(context);
PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
// getLongVersionCode exists only from API 28; older releases use the int field.
long installedVersionCode =( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode);
                // Only an idle manager gets the event, so an ongoing download or install is not
                // replaced.
                if (versionCode > installedVersionCode && UpdateManager.state instanceof Idle) {
                    UpdateManager.setState(new UpdateAvailableEvent(updateInfo));
                }
            } catch (Exception unused) {
    // Any parse, network or package error moves on to the next host.
    continue;
}
            return;
        }
        UpdateManager.lastCheckTime = 0L;
    }
}
