package app.update;

/**
 * Name is required; mimeType, channel and body may be null. Channel and body are openers, so each use
 * can open a fresh stream.
 */
public final class SharedItem {
    public final String name;
    public final String mimeType;
    public final long size;
    public final StreamOpener channel;
    public final StreamOpener body;
    public SharedItem(String name, String mimeType, long size, StreamOpener channel, StreamOpener body) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
        this.channel = channel;
        this.body = body;
    }
}
