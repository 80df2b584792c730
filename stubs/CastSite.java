/*
 * Stand-in for the cast site that the app's CastApi talks to (R.string.cast_site,
 * http://127.0.0.1:8090). Run: java stubs/CastSite.java [port]  (default 8090, binds 127.0.0.1).
 * Codes, offers and announcements live in memory. Refusals are {"error": message} with a 4xx.
 * App: POST /api/offers {code,url,name} -> {ticket}; GET /api/offers/<ticket> -> {status};
 *      POST /api/announcements {url,previous?} -> {id}; DELETE /api/announcements/<id>.
 * The TV's part, with curl:
 *   curl -X POST localhost:8090/api/codes                 # get a 6-digit code
 *   curl localhost:8090/api/codes/123456                  # the offer sent to it (url, name, status)
 *   curl -X POST localhost:8090/api/codes/123456/accept   # or /decline, or /expire
 *   curl localhost:8090/api/announcements                 # announced share addresses
 *   curl -X DELETE localhost:8090/api/announcements/a1    # drop one
 * An unanswered offer expires after 60 s; a new offer to the same code expires the old one.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CastSite {
    static final long EXPIRE_MS = 60_000L;

    static final class Offer {
        final String ticket, code, url, name;
        final long created = System.currentTimeMillis();
        String status = "pending";

        Offer(String ticket, String code, String url, String name) {
            this.ticket = ticket; this.code = code; this.url = url; this.name = name;
        }

        String status() {
            if (status.equals("pending") && System.currentTimeMillis() - created > EXPIRE_MS) status = "expired";
            return status;
        }

        String json() {
            return "{\"ticket\":" + q(ticket) + ",\"code\":" + q(code) + ",\"url\":" + q(url)
                    + ",\"name\":" + q(name) + ",\"status\":" + q(status()) + "}";
        }
    }

    final Map<String, Offer> codes = new HashMap<>();       // code -> latest offer (null before one)
    final Map<String, Offer> tickets = new HashMap<>();
    final Map<String, String> announcements = new LinkedHashMap<>(); // id -> url
    final Random random = new Random();
    int serial;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("CastSite on http://127.0.0.1:" + port);
    }

    /** Starts a fresh site on 127.0.0.1:port (tests stop it with stop(0)). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CastSite site = new CastSite();
        server.createContext("/", ex -> {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer;
                synchronized (site) {
                    answer = site.handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
                }
                reply(ex, 200, answer);
            } catch (Refused r) {
                reply(ex, r.status, "{\"error\":" + q(r.getMessage()) + "}");
            }
        });
        server.start();
        return server;
    }

    String handle(String method, String path, String body) throws Refused {
        String[] p = path.split("/");  // "", "api", resource, id, action
        String id = p.length > 3 ? p[3] : null;
        switch (method + " " + path.replaceFirst("^(/api/\\w+)/[^/]+", "$1/*")) {
            case "POST /api/codes": {
                String code;
                do code = String.format("%06d", random.nextInt(1_000_000)); while (codes.containsKey(code));
                codes.put(code, null);
                return "{\"code\":" + q(code) + "}";
            }
            case "GET /api/codes/*": {
                Offer offer = offerFor(id);
                return "{\"code\":" + q(id) + ",\"offer\":" + (offer == null ? "null" : offer.json()) + "}";
            }
            case "POST /api/codes/*/accept": case "POST /api/codes/*/decline": case "POST /api/codes/*/expire": {
                Offer offer = offerFor(id);
                if (offer == null || !offer.status().equals("pending")) throw new Refused(409, "No pending offer for code " + id);
                offer.status = p[4].equals("accept") ? "accepted" : p[4].equals("decline") ? "declined" : "expired";
                return offer.json();
            }
            case "POST /api/offers": {
                String code = field(body, "code"), url = field(body, "url"), name = field(body, "name");
                if (url == null) throw new Refused(400, "Missing share address");
                if (code == null || !codes.containsKey(code)) throw new Refused(404, "Unknown code " + code);
                Offer old = codes.get(code);
                if (old != null && old.status().equals("pending")) old.status = "expired";
                Offer offer = new Offer("t" + ++serial, code, url, name == null ? "" : name);
                codes.put(code, offer);
                tickets.put(offer.ticket, offer);
                return "{\"ticket\":" + q(offer.ticket) + "}";
            }
            case "GET /api/offers/*": {
                Offer offer = tickets.get(id);
                if (offer == null) throw new Refused(404, "Unknown ticket " + id);
                return "{\"status\":" + q(offer.status()) + "}";
            }
            case "GET /api/announcements": {
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String> e : announcements.entrySet())
                    list.append(list.length() > 0 ? "," : "").append("{\"id\":" + q(e.getKey()) + ",\"url\":" + q(e.getValue()) + "}");
                return "[" + list + "]";
            }
            case "POST /api/announcements": {
                String url = field(body, "url"), previous = field(body, "previous");
                if (url == null) throw new Refused(400, "Missing share address");
                if (previous != null) announcements.remove(previous);
                String added = "a" + ++serial;
                announcements.put(added, url);
                return "{\"id\":" + q(added) + "}";
            }
            case "DELETE /api/announcements/*":
                if (announcements.remove(id) == null) throw new Refused(404, "Unknown announcement " + id);
                return "{}";
            default:
                throw new Refused(404, "No such page: " + method + " " + path);
        }
    }

    Offer offerFor(String code) throws Refused {
        if (!codes.containsKey(code)) throw new Refused(404, "Unknown code " + code);
        return codes.get(code);
    }

    static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // Enough JSON for flat objects with string values.
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        Matcher esc = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
        StringBuilder out = new StringBuilder();
        while (esc.find()) {
            String e = esc.group(1);
            int i = "btnfr".indexOf(e.charAt(0));
            char c = e.length() == 5 ? (char) Integer.parseInt(e.substring(1), 16) : i >= 0 ? "\b\t\n\f\r".charAt(i) : e.charAt(0);
            esc.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(c)));
        }
        return esc.appendTail(out).toString();
    }

    static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
