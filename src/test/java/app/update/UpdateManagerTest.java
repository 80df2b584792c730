package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.functions.Task;
import com.sun.net.httpserver.HttpServer;
import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.R;
import ir.ixsatro.app.Sharing;
import ir.ixsatro.app.UpdateReceiver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private byte[] apk;
    private HttpServer host;

    @After
    public void reset() {
        if (host != null) host.stop(0);
        UpdateManager.state = Idle.instance;
        UpdateManager.lastCheckTime = 0;
        UpdateManager.listeners.clear();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /** Starts the update host stand-in on the configured address with a package and its JSON. */
    private void serve(int versionCode, String sha256) throws Exception {
        apk = new byte[300_000];
        new Random(1).nextBytes(apk);
        File dir = folder.getRoot();
        Files.write(new File(dir, "app.apk").toPath(), apk);
        if (sha256 == null) sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(apk)));
        Files.write(new File(dir, "PurePlay-android.json").toPath(), ("{\"versionCode\": " + versionCode + ", \"versionName\": \"2.0\", "
                + "\"url\": \"app.apk\", \"size\": " + apk.length + ", \"sha256\": \"" + sha256 + "\"}").getBytes("UTF-8"));
        host = (HttpServer) Class.forName("UpdateHost").getMethod("start", File.class, int.class).invoke(null, dir, 8091);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity) {
        return activity.updateText.getText().toString();
    }

    @Test
    public void offersDownloadsAndInstallsANewerVersion() throws Exception {
        serve(2, null);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Sharing.until(() -> UpdateManager.state instanceof UpdateAvailableEvent);
        assertEquals(View.VISIBLE, activity.updateCard.getVisibility());
        assertEquals(activity.getString(R.string.update_available, "2.0"), text(activity));

        // Without the permission to install, Update opens the system screen for it.
        activity.updateButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:ir.ixsatro.app", settings.getDataString());

        // Allowed and back: the download starts at 0%, then the package goes to the installer. The
        // package is held back until a listener has run, so the download can't pass 0% before.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        CountDownLatch seen = new CountDownLatch(1);
        host.createContext("/app.apk", exchange -> {
            try {
                seen.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        List<String> shown = new ArrayList<>();
        UpdateManager.listeners.add((Task) () -> {
            shown.add(text(activity));
            seen.countDown();
            return null;
        });
        controller.pause().resume();
        Sharing.until(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(activity.getString(R.string.update_downloading, 0), shown.get(0));
        assertTrue(shown.contains(activity.getString(R.string.update_installing)));
        assertEquals(UpdateReceiver.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(app.getCacheDir(), "update.apk").toPath())));
    }

    @Test
    public void refusesAPackageWithTheWrongChecksum() throws Exception {
        serve(2, "00".repeat(32));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sharing.until(() -> UpdateManager.state instanceof UpdateAvailableEvent);
        activity.updateButton.performClick();
        Sharing.until(() -> UpdateManager.state instanceof UpdateError);
        assertEquals(activity.getString(R.string.update_failed, "SHA-256 mismatch"), text(activity));
        assertEquals(activity.getString(R.string.update_retry), activity.updateButton.getText().toString());
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    private void answer(int status) {
        app.sendBroadcast(new Intent(app, UpdateReceiver.class).putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space left"));
        idle();
    }

    @Test
    public void showsTheInstallersAnswer() throws Exception {
        UpdateManager.lastCheckTime = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An update at hand (its download fails, no host answering) when the installer answers.
        UpdateInfo info = new UpdateInfo(2, "2.0", "http://127.0.0.1:8091/app.apk", 1, "");
        UpdateManager.setState(new UpdateAvailableEvent(info));
        UpdateManager.install(app);
        Sharing.until(() -> UpdateManager.state instanceof UpdateError);
        File downloaded = new File(app.getCacheDir(), "update.apk");
        assertTrue(downloaded.createNewFile());
        answer(PackageInstaller.STATUS_SUCCESS);
        assertFalse(downloaded.exists());

        answer(PackageInstaller.STATUS_FAILURE);
        assertEquals(activity.getString(R.string.update_failed, "no space left"), text(activity));
        assertEquals(activity.getString(R.string.update_retry), activity.updateButton.getText().toString());
        assertSame(info, ((UpdateError) UpdateManager.state).update);

        answer(PackageInstaller.STATUS_FAILURE_ABORTED);
        assertEquals(activity.getString(R.string.update_failed, activity.getString(R.string.update_cancelled)), text(activity));
    }

    @Test
    public void offersNothingWithoutANewerVersion() throws Exception {
        // No host answering: the card stays hidden and the next check may run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sharing.until(() -> UpdateManager.lastCheckTime == 0);
        assertEquals(View.GONE, activity.updateCard.getVisibility());

        // The host offers the installed version: it answers (the time stays) but nothing changes.
        serve(1, null);
        UpdateManager.lastCheckTime = 5;
        new UpdateChecker(5, app).run();
        assertEquals(5, UpdateManager.lastCheckTime);
        assertSame(Idle.instance, UpdateManager.state);
    }
}
