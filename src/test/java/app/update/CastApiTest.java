package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.R;
import ir.ixsatro.app.ShareService;
import ir.ixsatro.app.Sharing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Sending the share to a TV by its code, and announcing it, against the CastSite stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CastApiTest {
    HttpServer site;
    ServiceController<ShareService> service;
    MainActivity activity;

    @Before
    public void share() throws Exception {
        site = (HttpServer) Class.forName("CastSite").getMethod("start", int.class).invoke(null, 8090);
        Sharing.lan("192.168.1.5");
        Intent view = new Intent(Intent.ACTION_VIEW, Sharing.file("clip.mp4", "0123456789"));
        activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        service = Sharing.serve();
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        site.stop(0);
    }

    /** The TV's part: a request to the stand-in, and its answer. */
    static String tv(String method, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8090/api/" + path).openConnection();
        conn.setRequestMethod(method);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            HttpUtils.copyTo(in, out, 8192);
            return out.toString("UTF-8");
        }
    }

    static String digits(String ascii, char zero) {
        StringBuilder out = new StringBuilder();
        for (char c : ascii.toCharArray()) {
            out.append((char) (zero + c - '0'));
        }
        return out.toString();
    }

    void send(String typed) {
        activity.codeInput.setText(typed);
        activity.sendButton.performClick();
    }

    void showing(String text) {
        Sharing.until(() -> activity.sendStatus.getText().toString().equals(text));
    }

    /** Sends code, has the TV answer the offer, and waits for the screen to show it. */
    void answer(String code, String action, int shown) throws Exception {
        send(code);
        assertFalse(activity.sendButton.isEnabled());
        showing(activity.getString(R.string.waiting));
        tv("POST", "codes/" + code + "/" + action);
        showing(activity.getString(shown));
        assertTrue(activity.sendButton.isEnabled());
    }

    @Test
    public void sendsTheShareToTheTvShowingTheCode() throws Exception {
        String code = new JSONObject(tv("POST", "codes")).getString("code");
        // Typed with a space, in Persian, Arabic-Indic and ASCII digits.
        send(digits(code.substring(0, 3), '\u06f0') + " " + digits(code.substring(3, 5), '\u0660') + code.charAt(5));
        assertFalse(activity.sendButton.isEnabled());
        showing(activity.getString(R.string.waiting));
        JSONObject offer = new JSONObject(tv("GET", "codes/" + code)).getJSONObject("offer");
        assertEquals(FileSharer.getServerUrl(), offer.getString("url"));
        assertEquals("clip.mp4", offer.getString("name"));
        tv("POST", "codes/" + code + "/accept");
        showing(activity.getString(R.string.accepted));
        assertTrue(activity.sendButton.isEnabled());
    }

    @Test
    public void showsDeclinedExpiredRefusedAndUnreachable() throws Exception {
        String code = new JSONObject(tv("POST", "codes")).getString("code");
        answer(code, "decline", R.string.declined);
        answer(code, "expire", R.string.expired);
        String unknown = code.equals("000000") ? "000001" : "000000";
        send(unknown);
        showing("Unknown code " + unknown);
        // Five digits are refused on the phone: Send stays enabled, no worker starts.
        send(code.substring(1));
        assertEquals(activity.getString(R.string.bad_code), activity.sendStatus.getText().toString());
        assertTrue(activity.sendButton.isEnabled());
        site.stop(0);
        send(code);
        showing(activity.getString(R.string.site_unreachable));
    }

    static String announced() {
        try {
            return tv("GET", "announcements");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void announcesTheAddressWhileSharingAndWithdrawsItOnStop() throws Exception {
        String url = FileSharer.getServerUrl();
        Sharing.until(() -> announced().contains("\"url\":\"" + url + "\""));
        activity.shareButton.performClick();
        service.destroy();
        service = null;
        Sharing.until(() -> announced().equals("[]"));
    }
}
