package app.update;

import java.util.concurrent.ThreadFactory;

/** Makes named daemon threads for the HTTP server. */
public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        // Daemon threads do not keep the process alive when only server work remains.
        Thread t = new Thread(r, "pureplay-http");
        t.setDaemon(true);
        return t;
    }
}
