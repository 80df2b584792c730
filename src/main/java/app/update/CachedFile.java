package app.update;

/**
 * Name is required; path, headers and body may be null. Headers and body are openers, so each use
 * can open a fresh stream.
 */
public final class CachedFile {
    public final String name;
    public final String path;
    public final long size;
    public final StreamOpener headers;
    public final StreamOpener body;
    public CachedFile(String name, String path, long size, StreamOpener headers, StreamOpener body) {
        n.NullChecks.paramNotNull(name, "name");
        this.name = name;
        this.path = path;
        this.size = size;
        this.headers = headers;
        this.body = body;
    }
}
