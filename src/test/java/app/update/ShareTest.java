package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.R;
import ir.ixsatro.app.ShareService;
import ir.ixsatro.app.Sharing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    ServiceController<ShareService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Sends raw requests on one connection and returns what came back until the server closed it. */
    static String http(String requests) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", FileSharer.session.port)) {
            socket.setSoTimeout(10_000);
            socket.getOutputStream().write(requests.getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HttpUtils.copyTo(in, out, 8192);
            return out.toString("UTF-8");
        }
    }

    MainActivity share(String video, String subtitle) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Sharing.file(video, "0123456789"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        if (subtitle != null) {
            activity.subtitleUris.add(Sharing.file(subtitle, "1\n00:00:01,000 --> 00:00:02,000\nHi\n"));
            activity.startShareService();
            Sharing.serve().destroy();
        }
        service = Sharing.serve();
        return activity;
    }

    @Test
    public void sharesTheVideoAndItsSubtitlesThenStops() throws Exception {
        Sharing.lan("192.168.1.5");
        MainActivity activity = share("clip.mp4", "clip.srt");
        assertEquals(View.VISIBLE, activity.sharePanel.getVisibility());
        assertEquals(activity.getString(R.string.stop), activity.shareButton.getText().toString());
        assertEquals("192.168.1.5:" + FileSharer.session.port, activity.addressText.getText().toString());
        String page = http("GET / HTTP/1.1\r\nConnection: close\r\n\r\n");
        assertTrue(page, page.contains("encodeURIComponent(\"clip.mp4\")") && page.contains("\"label\":\"clip\""));
        // One keep-alive connection serves the video and then its subtitle.
        String both = http("GET /v/clip.mp4 HTTP/1.1\r\n\r\nGET /s/0/clip.srt HTTP/1.1\r\nConnection: close\r\n\r\n");
        assertTrue(both, both.startsWith("HTTP/1.1 200 \r\n") && both.contains("\r\n\r\n0123456789HTTP/1.1 200"));
        assertTrue(both, both.endsWith("Hi\n"));

        activity.shareButton.performClick();
        service.destroy();
        service = null;
        Sharing.until(() -> !FileSharer.isRunning());
        assertEquals(View.GONE, activity.sharePanel.getVisibility());
    }

    @Test
    public void listsTheClientsWatching() throws Exception {
        MainActivity activity = share("clip.mp4", null);
        assertEquals(View.VISIBLE, activity.netWarning.getVisibility());
        try (Socket socket = new Socket("127.0.0.1", FileSharer.session.port)) {
            Sharing.until(() -> activity.clientsText.getText().toString().contains("127.0.0.1"));
            assertEquals(activity.getString(R.string.watching, "127.0.0.1"), activity.clientsText.getText().toString());
        }
        Sharing.until(() -> activity.clientsText.getText().toString().equals(activity.getString(R.string.lock_ok)));
    }

    @Test
    public void answersRangesByTheRules() throws Exception {
        share("clip.mp4", null);
        String range = http("GET /v/clip.mp4 HTTP/1.1\r\nRange: bytes=2-4\r\nConnection: close\r\n\r\n");
        assertTrue(range, range.startsWith("HTTP/1.1 206 Partial Content") && range.contains("Content-Range: bytes 2-4/10") && range.endsWith("\r\n\r\n234"));
        String suffix = http("GET /v/clip.mp4 HTTP/1.1\r\nRange: bytes=-3\r\nConnection: close\r\n\r\n");
        assertTrue(suffix, suffix.contains("Content-Range: bytes 7-9/10") && suffix.endsWith("789"));
        String past = http("GET /v/clip.mp4 HTTP/1.1\r\nRange: bytes=10-\r\nConnection: close\r\n\r\n");
        assertTrue(past, past.startsWith("HTTP/1.1 416") && past.contains("Content-Range: bytes */10"));
        String head = http("HEAD /v/clip.mp4 HTTP/1.1\r\nConnection: close\r\n\r\n");
        assertTrue(head, head.contains("Content-Length: 10") && head.endsWith("\r\n\r\n"));
        // A provider that gives no size: the body ends when the server closes the connection.
        SharedItem known = FileSharer.session.sharedItem;
        FileSharer.session.sharedItem = new SharedItem(known.name, known.mimeType, -1, known.channel, known.body);
        String unsized = http("GET /v/clip.mp4 HTTP/1.1\r\n\r\n");
        assertTrue(unsized, unsized.contains("Connection: close") && unsized.endsWith("\r\n\r\n0123456789"));
    }

    @Test
    public void refusesBadPathsAndMethods() throws Exception {
        share("clip.mp4", null);
        assertTrue(http("GET /../x HTTP/1.1\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 404"));
        assertTrue(http("GET /nothing.js HTTP/1.1\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 404"));
        assertTrue(http("GET /s/5/x.srt HTTP/1.1\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 404"));
        assertTrue(http("POST / HTTP/1.1\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 405"));
        String options = http("OPTIONS /v/clip.mp4 HTTP/1.1\r\nConnection: close\r\n\r\n");
        assertTrue(options, options.startsWith("HTTP/1.1 204") && options.contains("Access-Control-Allow-Headers: Range"));
    }

    @Test
    public void showsAnUnreadableFileOnceAndDoesNotShare() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new java.io.File("/nonexistent/clip.mp4")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        service = Robolectric.buildService(ShareService.class, org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Sharing.until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.cannot_read), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!FileSharer.isRunning() && !FileSharer.stopped);
    }
}
