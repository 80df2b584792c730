/*
 * Runs one of four jobs chosen by kind, reading its arguments from first and second. Kind 0
 * accepts connections on a server socket and queues a kind 1 task for each socket on the server's
 * executor. Kind 1 serves HTTP requests on that socket and keeps a per-IP connection count
 * balanced. Kind 2 shows a send status on the main screen, and any other kind downloads and
 * installs an update APK, recording the outcome as an update state. The caller must pair first and
 * second with the right kind, or the casts throw ClassCastException.
 */
package app.update;

import android.content.Context;
import android.view.View;

import e.Request;
import kotlin.Pair;
import ir.ixsatro.app.MainActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;

public final class ConnectionTask implements Runnable {
    /**
     * Per kind, first and second are: 0 server and ServerSocket, 1 server and Socket, 2 activity
     * and Pair, others Context and UpdateInfo.
     */
    public final int kind; public final Object first; public final Object second;
    public ConnectionTask(Object first, Object second, int kind) { this.kind = kind; this.first = first; this.second = second; }

    @Override
    public final void run() {
        // Only the kind 2 branch reads this, to decide whether the send button is enabled.
        boolean enableSend = true;
        switch (this.kind) {
            case 1:
                HttpShareServer server = (HttpShareServer) this.first;
                Socket socket = (Socket) this.second;
                kotlin.jvm.internal.Intrinsics.checkNotNull(socket);
                InetAddress addr = socket.getInetAddress();
                String ip = addr == null ? null : addr.getHostAddress();
                // A missing address falls back to "?", so the count key is never null, and all
                // such clients share one counter.
                if (ip == null) ip = "?";
                // Each increment here is matched by exactly one decrement, at 50 or at 57.
                server.updateCount(ip, 1);
                try {
                    // A two-minute read timeout raises SocketTimeoutException, an IOException,
                    // which ends the loop through the normal close path.
                    socket.setSoTimeout(120_000);
                    socket.setTcpNoDelay(true);
                    java.io.BufferedInputStream inp = new java.io.BufferedInputStream(socket.getInputStream(), 16 * 1024);
                    java.io.OutputStream out = socket.getOutputStream();
                    while (true) {
                        Request request = HttpShareServer.readRequest(inp);
                        if (request == null) break;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(out);
                        // The handler's result says whether to read another request on the same
                        // connection.
                        boolean keepAlive = server.handleRequest(request, out);
                        // Flushing before the next read makes sure the client has the whole
                        // response before the server blocks again.
                        out.flush();
                        if (!keepAlive) break;
                    }
                } catch (java.io.IOException unused) {
                } catch (Throwable closeEx) {
                    // Errors that are not IOException still close the socket and decrement the
                    // count before being rethrown.
                    try {
                        socket.close();
                    } catch (java.io.IOException unused) {
                    }
                    server.updateCount(ip, -1);
                    throw closeEx;
                }
                try {
                    socket.close();
                } catch (java.io.IOException unused) {
                }
                server.updateCount(ip, -1);
                return;
            case 0:
                HttpShareServer server2 = (HttpShareServer) this.first;
                java.net.ServerSocket listener = (java.net.ServerSocket) this.second;
                // Once the listener is closed, accept throws IOException, and that ends this task.
                while (!listener.isClosed()) {
                    Socket accepted;
                    try {
                        accepted = listener.accept();
                    } catch (java.io.IOException unused) {
                        return;
                    }
                    // Each connection runs on its own executor task, so the accept loop never
                    // waits on a slow client.
                    server2.executor.execute(new ConnectionTask(server2, accepted, 1));
                }
                return;
            case 2:
                MainActivity activity = (MainActivity) this.first;
                Pair pair = (Pair) this.second;
                Object firstValue = pair.getFirst();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(firstValue, "<get-first>(...)");
                activity.setSendStatus((String) firstValue, (Boolean) pair.getSecond());
                View button = activity.sendButton;
                if (button == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sendButton");
                    throw null;
                }
                // Send stays enabled only while a server URL exists.
                if (FileSharer.getServerUrl() == null) {
                    enableSend = false;
                }
                button.setEnabled(enableSend);
                return;
            // Kind 3 and every other unmatched value land here.
            default: // 3
                Context context = (Context) this.first;
                UpdateInfo info = (UpdateInfo) this.second;
                try {
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    File apk = UpdateManager.downloadApk(context, info);
                    // UpdateFound is set only after a successful download and before installation
                    // starts.
                    UpdateManager.setState(new UpdateFound(info));
                    UpdateManager.installApk(context, apk);
                } catch (Exception e) {
                    // getMessage may be null, and UpdateError rejects a null message, so toString
                    // is used as the fallback.
                    UpdateManager.setState(new UpdateError(info, e.getMessage() == null ? e.toString() : e.getMessage()));
                }
                return;
        }
    }
}
