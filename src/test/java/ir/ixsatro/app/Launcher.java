package ir.ixsatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.update.FileSharer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app, hosted by Robolectric, as the launcher icon does, or with a VIEW intent for the
 * video file named by the system property video; starts and stops ShareService when the app asks, prints
 * what the screen shows whenever it changes, and runs until stopped (Ctrl+C).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // A system property, since Robolectric loads this class again in its own class loader.
        String video = System.getProperty("video", "");
        Intent intent = video.isEmpty()
            ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(video).getAbsoluteFile()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ShareService> service = null;
        String shown = "";
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(app).getNextStartedService();
            if (start != null) {
                service = service == null ? Robolectric.buildService(ShareService.class, start).create() : service.withIntent(start);
                service.startCommand(0, 1);
            }
            if (service != null && (shadowOf(app).getNextStoppedService() != null || shadowOf(service.get()).isStoppedBySelf())) {
                service.destroy();
                service = null;
            }
            List<String> texts = new ArrayList<>();
            MainActivityTest.texts(activity.getWindow().getDecorView(), texts);
            String now = String.join("\n", texts)
                + (FileSharer.isRunning() ? "\n[served on this machine at http://127.0.0.1:" + FileSharer.session.port + "/]" : "");
            if (!now.equals(shown)) {
                System.out.println("----\n" + now);
                shown = now;
            }
            Thread.sleep(200);
        }
    }
}
