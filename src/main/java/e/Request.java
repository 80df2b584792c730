package e;

import java.util.Map;

/** One HTTP request: its method, path without query, and headers keyed in lower case. */
public final class Request {
    public final String method;
    public final String path;
    public final Map headers;

    public Request(String method, String path, Map headers) {
        this.method = method;
        this.path = path;
        this.headers = headers;
    }
}
