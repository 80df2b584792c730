package app.update;

/** One build offered by an update host: its version, where to get it, and its size and SHA-256. */
public final class UpdateInfo {
    public final long versionCode;
    public final String versionName;
    public final String url;
    public final long size;
    /** Lowercase hex. */
    public final String sha256;

    public UpdateInfo(long versionCode, String versionName, String url, long size, String sha256) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.size = size;
        this.sha256 = sha256;
    }
}
