/*
 * Runs one shared HTTP file-sharing session at a time. startSharing either creates an
 * HttpShareServer or reuses the running one. It describes the main Uri and the extra Uris as
 * SharedItem values, binds a server socket, and starts a daemon thread that passes each accepted
 * connection to the server's executor. stopSharing closes the socket, shuts down the executor and
 * clears session. getLocalAddress uses ConnectivityManager data and raw interface names to build
 * the host:port that clients reach. startSharing and stopSharing both end with postUpdate, which
 * runs the registered listeners on the main thread.
 */
package app.update

import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import app.functions.Task
import app.io.DescriptorSource
import app.io.NamedSource
import ir.ixsatro.app.ShareService
import java.io.IOException
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.util.HashSet

object FileSharer {
    /**
     * Reset to an empty list by stopSharing.
     */
    @Volatile @JvmField var clients: List<String> = emptyList()

    /**
     * Display name of the main item, set again on every startSharing.
     */
    @Volatile @JvmField var fileName: String = ""

    /**
     * Set to false at the start of each startSharing.
     */
    @Volatile @JvmField var stopped: Boolean = false

    /**
     * Taken from the last startSharing call; getLocalAddress returns null until it is set.
     */
    @Volatile @JvmField var appContext: Context? = null

    @JvmStatic fun isRunning(): Boolean = session != null

    @JvmStatic fun getServerUrl(): String? = getLocalAddress()?.let { "http://$it/" }

    // Picks a site-local IPv4 address, preferring Wi-Fi, then hotspot interfaces, then Ethernet.
    @JvmStatic fun getLocalAddress(): String? {
        // Without a running server there is no port to advertise.
        val server = session ?: return null
        val context = appContext ?: return null
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Holds (priority, address) pairs: 0 for Wi-Fi, 1 for hotspot-named interfaces, 2 for
        // Ethernet; the lowest priority wins.
        val ranked = ArrayList<Pair<Int, String>>()
        // Names of links that are not plain Wi-Fi or Ethernet, such as VPN or cellular, so the
        // name scan below skips them.
        val cellularInterfaces = HashSet<String>()
        // Failures here are swallowed so the interface scan still runs.
        try {
            for (network in connectivityManager.allNetworks) {
                val caps = connectivityManager.getNetworkCapabilities(network) ?: continue
                val linkProperties = connectivityManager.getLinkProperties(network) ?: continue
                if ((caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) &&
                    !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                ) {
                    // A network that has Wi-Fi transport gets 0 even if it also reports Ethernet.
                    val prio = if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) 0 else 2
                    for (linkAddress in linkProperties.linkAddresses) {
                        val addr = linkAddress.address
                        // isSiteLocalAddress accepts only the private ranges 10/8, 172.16/12 and
                        // 192.168/16.
                        if (addr is Inet4Address && addr.isSiteLocalAddress) {
                            ranked.add(prio to addr.hostAddress)
                        }
                    }
                } else {
                    linkProperties.interfaceName?.let {
                        cellularInterfaces.add(it)
                    }
                }
            }
        } catch (_: Exception) {
        }
        // Tethering interfaces are found here by their names, not by their transport.
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                val name = networkInterface.name
                val normalizedName = name.lowercase()
                // The name tests use the lowercased name, while the cellular exclusion compares
                // the raw name.
                if (
                    networkInterface.isUp &&
                    networkInterface.name !in cellularInterfaces &&
                    (normalizedName.startsWith("ap") ||
                            normalizedName.startsWith("swlan") ||
                            normalizedName.contains("softap") ||
                            normalizedName == "wlan1" ||
                            normalizedName == "wlan2")
                ) {
                    val addresses = networkInterface.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val address = addresses.nextElement()
                        if (address is Inet4Address && address.isSiteLocalAddress) {
                            ranked.add(1 to address.hostAddress)
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        val selected = ranked.minByOrNull { it.first }
        return selected?.let {
            "${it.second}:${server.port}"
        }
    }

    @Throws(IOException::class)
    @JvmStatic fun startSharing(
        service: ShareService,
        main: Uri,
        others: ArrayList<Uri>
    ) {
        // Stored before anything can throw, so getLocalAddress can use it once session is set.
        appContext = service.applicationContext
        val current = session
        // A running session keeps its socket, port and accept thread; only its content is
        // replaced.
        if (current != null) {
            stopped = false
            // The stream is opened and closed at once as a readability check. A null stream throws
            // before any session field changes.
            service.contentResolver.openInputStream(main).use {
                if (it == null) {
                    throw IOException("cannot read")
                }
            }
            val item = createSharedFile(service, main)
            current.sharedItem = item
            // Builds one SharedItem per extra Uri, keeping their order.
            current.items = others.mapTo(ArrayList(others.size)) { uri ->
                createSharedFile(service, uri)
            }
            fileName = item.name
            postUpdate()
            return
        }
        val server = HttpShareServer(AssetSource(1, service), Empty())
        stopped = false
        service.contentResolver.openInputStream(main).use {
            if (it == null) {
                throw IOException("cannot read")
            }
        }
        val item = createSharedFile(service, main)
        server.sharedItem = item
        server.items = others.mapTo(ArrayList(others.size)) { uri ->
            createSharedFile(service, uri)
        }
        // Tries port 8087 first. If that bind fails, port 0 lets the system choose a free port,
        // and server.port records whichever port was bound.
        val ss = ServerSocket().apply {
            reuseAddress = true
            try {
                bind(InetSocketAddress(8087))
            } catch (_: IOException) {
                bind(InetSocketAddress(0))
            }
        }
        server.serverSocket = ss
        server.port = ss.localPort
        // The loop ends when close() makes accept throw, or on any other exception, such as the
        // executor rejecting a task after shutdownNow.
        Thread({
            while (!ss.isClosed) {
                try {
                    server.executor.execute(ConnectionTask(server, ss.accept(), 1))
                } catch (_: IOException) {
                    break
                } catch (_: Exception) {
                    break
                }
            }
        }, "pureplay-accept").apply {
            // A daemon thread does not keep the process alive on its own.
            isDaemon = true
            start()
        }
        fileName = item.name
        // Set only after the socket and the accept thread are ready, so isRunning turns true last.
        session = server
        postUpdate()
    }

    @JvmStatic fun stopSharing() {
        // Closing the socket ends the accept loop; shutdownNow interrupts connection tasks that
        // are still running.
        session?.let {
            try {
                it.serverSocket?.close()
            } catch (_: IOException) {
            }
            it.executor.shutdownNow()
        }
        session = null
        clients = emptyList()
        postUpdate()
    }

    @JvmStatic fun createSharedFile(context: ContextWrapper, uri: Uri): SharedItem {
        val contentResolver = context.contentResolver
        // The name falls back to the last path segment, or to "video", when the provider gives no
        // DISPLAY_NAME.
        var name = uri.lastPathSegment?.substringAfterLast('/') ?: "video"
        // -1 marks an unknown length.
        var length = -1L
        try {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst()) {
                    if (!it.isNull(0)) {
                        name = it.getString(0)
                    }
                    if (!it.isNull(1)) {
                        length = it.getLong(1)
                    }
                }
            }
        } catch (_: Exception) {
        }
        // Records whether the length came from the descriptor's statSize rather than the SIZE
        // column; it is passed to DescriptorSource.
        var fixed = false
        try {
            contentResolver.openFileDescriptor(uri, "r")?.use {
                // statSize is negative when the size is unknown, and then the queried SIZE is
                // kept.
                if (it.statSize >= 0L) {
                    length = it.statSize
                    fixed = true
                }
            }
        } catch (_: Exception) {
        }
        val fixedLength = fixed
        // A missing type, octet-stream, or a type without '/' is replaced by a guess from the file
        // name.
        val mimeType = contentResolver.getType(uri).let {
            if (it == null || it == "application/octet-stream" || '/' !in it) {
                HttpUtils.mimeTypeOf(name)
            } else {
                it
            }
        }
        return SharedItem(
            name,
            mimeType,
            length,
            StreamOpener(DescriptorSource(fixedLength), contentResolver, uri),
            StreamOpener(contentResolver, uri, NamedSource(name))
        )
    }

    /**
     * Listeners are copied before the loop, so a callback may add or remove listeners. The
     * callbacks always run on the main looper, whatever thread calls postUpdate.
     */
    @JvmStatic fun postUpdate() = mainHandler.post(
        Runnable {
            for (listener in listeners.toList()) {
                listener.call()
            }
        }
    )

    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    @JvmField val listeners = ArrayList<Task>()

    /**
     * Marked volatile so the calling thread and other threads see the current server or null.
     */
    @Volatile @JvmField var session: HttpShareServer? = null
}
