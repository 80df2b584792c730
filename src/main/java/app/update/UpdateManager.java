package app.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;

import ir.ixsatro.app.R;
import ir.ixsatro.app.UpdateReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Checks the update hosts, downloads a newer package and hands it to the system installer. */
public abstract class UpdateManager {
    /** At most one check per hour; a check where no host answered resets lastCheckTime. */
    private static final long CHECK_INTERVAL = 3_600_000L;

    /** Update host base addresses, tried in order; filled from R.array.update_hosts. */
    public static final List hosts = new ArrayList();
    /** Tasks run on the main thread after each state change. */
    public static final List listeners = new ArrayList();
    public static volatile UpdateState state = Idle.instance;
    public static volatile long lastCheckTime;
    /** The update being downloaded or installed; UpdateStatus does not carry it. */
    private static volatile UpdateInfo update;

    public static void setState(UpdateState newState) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new PollingTask(2));
    }

    public static void check(Context context) {
        long now = System.currentTimeMillis();
        if (now - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        lastCheckTime = now;
        if (hosts.isEmpty()) {
            Collections.addAll(hosts, context.getResources().getStringArray(R.array.update_hosts));
        }
        new Thread(new UpdateChecker(now, context.getApplicationContext())).start();
    }

    /** Starts (or retries) the download of the offered update; does nothing in other states. */
    public static void install(Context context) {
        UpdateState current = state;
        UpdateInfo info = current instanceof UpdateAvailableEvent ? ((UpdateAvailableEvent) current).update
                : current instanceof UpdateError ? ((UpdateError) current).update : null;
        if (info == null) {
            return;
        }
        update = info;
        setState(new UpdateStatus(info, 0));
        new Thread(new ConnectionTask(context.getApplicationContext(), info, 3)).start();
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(20_000);
        int code = connection.getResponseCode();
        if (code != 200) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        return connection.getInputStream();
    }

    public static byte[] downloadBytes(String url) throws IOException {
        try (InputStream in = open(url)) {
            return HttpUtils.readBytes(in);
        }
    }

    /** Downloads to cacheDir/update.apk with progress, then checks its size and SHA-256. */
    public static File downloadApk(Context context, UpdateInfo info) throws Exception {
        File apk = new File(context.getCacheDir(), "update.apk");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long total = 0;
        int percent = 0;
        try (InputStream in = open(info.url); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
                digest.update(buffer, 0, read);
                total += read;
                int now = info.size > 0 ? (int) Math.min(100, total * 100 / info.size) : 0;
                if (now != percent) {
                    percent = now;
                    setState(new UpdateStatus(info, percent));
                }
            }
        }
        if (total != info.size) {
            throw new IOException("size " + total + " instead of " + info.size);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 255));
        }
        if (!hex.toString().equals(info.sha256)) {
            throw new IOException("SHA-256 mismatch");
        }
        return apk;
    }

    /** Writes the package into an installer session; UpdateReceiver gets the installer's answers. */
    public static void installApk(Context context, File apk) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(id)) {
            try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                HttpUtils.copyTo(in, out, 65536);
                session.fsync(out);
            }
            PendingIntent result = PendingIntent.getBroadcast(context, 0, new Intent(context, UpdateReceiver.class),
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(result.getIntentSender());
        }
    }

    /** Fails the update at hand with the message, keeping it so Retry can start it again. */
    public static void reportError(String message) {
        setState(new UpdateError(update, message));
    }
}
