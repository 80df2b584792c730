package app.update;

import app.model.CastTicket;
import ir.ixsatro.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's client of the cast site: sends a share to a TV code and announces the address. */
public final class CastApi {
    /** How long awaitStatus waits for the TV before calling the offer expired. */
    static final long WAIT_MS = 90_000L;

    private CastApi() {
    }

    /** Offers the share to the TV showing code; a refusal by the site is a RequestException. */
    public static CastTicket send(String code, String shareUrl, String fileName) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code).put("url", shareUrl).put("name", fileName);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return new CastTicket(request("POST", "/api/offers", body).optString("ticket"));
    }

    /** Polls once a second until the TV answers; "expired" when the site or the wait runs out. */
    public static String awaitStatus(CastTicket ticket) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < deadline) {
            String status = request("GET", "/api/offers/" + enc(ticket.id), null).optString("status");
            if (!status.equals("pending")) {
                return status;
            }
            Thread.sleep(1_000L);
        }
        return "expired";
    }

    /** Announces url in place of previous; the result holds url as value and the site's id as name. */
    public static NamedValue announce(String url, NamedValue previous) {
        try {
            JSONObject body = new JSONObject().put("url", url);
            if (previous != null) {
                body.put("previous", previous.name);
            }
            return new NamedValue(url, request("POST", "/api/announcements", body).getString("id"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Withdraws an announcement; failures are ignored. */
    public static void unannounce(NamedValue announcement) {
        try {
            request("DELETE", "/api/announcements/" + enc(announcement.name), null);
        } catch (Exception ignored) {
            // The site drops stale announcements on its own.
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    // A 4xx answer with an "error" message becomes a RequestException; other failures IOException.
    private static JSONObject request(String method, String path, JSONObject body) throws IOException {
        String base = FileSharer.appContext.getString(R.string.cast_site);
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            conn.setConnectTimeout(5_000);
            conn.setReadTimeout(10_000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    text = new String(HttpUtils.readBytes(stream), StandardCharsets.UTF_8);
                }
            }
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("HTTP " + code, e);
            }
            if (code >= 400 && code < 500 && json.has("error")) {
                throw new RequestException(json.optString("error"));
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            return json;
        } finally {
            conn.disconnect();
        }
    }
}
