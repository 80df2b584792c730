/*
 * Implements a small HTTP/1.1 server for a browser video player. readRequest and readLine parse
 * one request head from a byte stream, handleRequest routes it and writes the whole response, and
 * the send and writeHeaders helpers format the status line, headers and body. The root or
 * index.html gets the player page with the current share injected as a script, v/ serves the main
 * shared item, s/N serves entry N of the items list, and other paths come from bundled assets.
 * sharedItem and items are volatile and can be replaced while requests run, and updateCount
 * publishes the sorted keys of a per-address counter map to FileSharer.clients.
 */
package app.update;

import e.Request;
import kotlin.Pair;
import app.collections.CollectionUtils;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import app.collections.SizeUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import app.text.StringUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpShareServer {
    /**
     * Supplies bundled player files by relative path and returns null when one cannot be read; the
     * routes turn that null into 404.
     */
    public final AssetSource assetLoader;
    /**
     * Item served under v/ and named in the injected page script. Null means nothing is shared,
     * which gives 404 on v/ and the unmodified player page at the root; volatile lets a
     * replacement from another thread reach later requests.
     */
    public volatile SharedItem sharedItem;
    /**
     * List of SharedItem entries addressed by zero-based index under s/ and listed as tracks. It
     * starts empty, so every s/ request gets 404 until the list is replaced.
     */
    public volatile Object items;
    /**
     * Every route must start with this prefix, which is cut off before routing; any other path
     * gets 404.
     */
    public final String prefix;
    public final ExecutorService executor;
    public int port;
    public ServerSocket serverSocket;
    /**
     * Per-address counters keyed by the string passed to updateCount; all reads and writes happen
     * while holding this map's own lock.
     */
    public final HashMap clientCounts;

    public HttpShareServer(AssetSource assetSource, Empty empty) {
        this.prefix = "/";
        this.assetLoader = assetSource;
        this.items = EmptyList.INSTANCE;
        this.executor = Executors.newCachedThreadPool(new DaemonThreadFactory());
        this.clientCounts = new HashMap();
    }

    /**
     * Adds delta to the counter for ip, drops the entry once it reaches zero or below, then
     * republishes the sorted set of addresses. Example: with only {a=1}, updateCount(a, -1)
     * removes a and the key list becomes empty; since that differs from FileSharer.clients, the
     * empty list is stored and postUpdate is called. The lock also covers the publish, so two
     * concurrent updates cannot store their lists out of order.
     */
    public final void updateCount(String ip, int delta) {
        List list;
        synchronized (this.clientCounts) {
            Integer prev = (Integer) this.clientCounts.get(ip);
            int newCount = (prev != null ? prev.intValue() : 0) + delta;
            if (newCount <= 0) {
                this.clientCounts.remove(ip);
            } else {
                this.clientCounts.put(ip, Integer.valueOf(newCount));
            }
            Collection sortedKeys = this.clientCounts.keySet();
            Intrinsics.checkNotNullExpressionValue(sortedKeys, "<get-keys>(...)");
            // Zero or one key needs no sort. More keys are copied into an array, sorted in natural
            // string order and wrapped as a list.
            if (sortedKeys.size() <= 1) {
                list = CollectionUtils.toList(sortedKeys);
            } else {
                Object[] arr = sortedKeys.toArray(new Comparable[0]);
                Comparable[] comparables = (Comparable[]) arr;
                Intrinsics.checkNotNullParameter(comparables, "<this>");
                if (comparables.length > 1) {
                    Arrays.sort(comparables);
                }
                Intrinsics.checkNotNullParameter(arr, "<this>");
                list = Arrays.asList(arr);
                Intrinsics.checkNotNullExpressionValue(list, "asList(...)");
            }
            // Publishing only on a change skips the update when a count moves but no address
            // appears or disappears, for example on a second connection from the same address.
            if (!list.equals(FileSharer.clients)) {
                FileSharer.clients = list;
                FileSharer.postUpdate();
            }
        }
    }

    /**
     * Writes one complete response for request to out and returns the keep-alive decision that
     * also went into its Connection header. Keep-alive holds unless the client sent Connection:
     * close. It is also dropped when the served item has a negative, unknown size, because without
     * Content-Length only closing the connection can mark where the body ends.
     */
    public final boolean handleRequest(Request request, OutputStream out) {
        String connHeader = (String) ((HashMap) request.headers).get("connection");
        boolean keepAlive = true ^ (connHeader != null && connHeader.equalsIgnoreCase("close"));
        // OPTIONS is answered as a CORS preflight: 204 with a zero Content-Length, any origin, GET
        // and HEAD, the Range header and private-network access, cacheable for 600 seconds.
        if (Intrinsics.areEqual((String) request.method, "OPTIONS")) {
            Pair[] pairs = {new Pair("Access-Control-Allow-Origin", "*"), new Pair("Access-Control-Allow-Methods", "GET, HEAD"), new Pair("Access-Control-Allow-Headers", "Range"), new Pair("Access-Control-Allow-Private-Network", "true"), new Pair("Access-Control-Max-Age", "600")};
            // Sized for five entries at the default load factor: 5 / 0.75 truncates to 6, plus one
            // gives 7, so the map does not resize.
            LinkedHashMap cachePolicy = new LinkedHashMap((int) (5 / 0.75f) + 1);
            MapsKt.putAll(cachePolicy, pairs);
            writeHeaders(out, 204, "No Content", cachePolicy, 0L, keepAlive);
            return keepAlive;
        }
        // HEAD follows the same routing as GET; isHead makes the senders write the headers,
        // including the full Content-Length, but no body.
        if (Intrinsics.areEqual((String) request.method, "GET") || Intrinsics.areEqual((String) request.method, "HEAD")) {
            boolean isHead = Intrinsics.areEqual((String) request.method, "HEAD");
            String requestPath = (String) request.path;
            String routePrefix = this.prefix;
            Intrinsics.checkNotNullParameter(routePrefix, "prefix");
            if (requestPath.startsWith(routePrefix)) {
                String relativePath;
                byte[] jsonBytes;
                try {
                    // The rest of the path after the prefix is percent-decoded as UTF-8, and
                    // URLDecoder also turns '+' into a space. A malformed escape leaves the path
                    // empty, which routes to the index page.
                    relativePath = ((String) request.path).substring(routePrefix.length());
                    Intrinsics.checkNotNullExpressionValue(relativePath, "substring(...)");
                    relativePath = URLDecoder.decode(relativePath, "UTF-8");
                } catch (Exception e) {
                    relativePath = "";
                }
                if (!Intrinsics.areEqual(relativePath, "") && !Intrinsics.areEqual(relativePath, "index.html")) {
                    Intrinsics.checkNotNull(relativePath);
                    if (relativePath.startsWith("v/")) {
                        // Whatever follows v/ is ignored, so every v/ path serves the current
                        // sharedItem. It is read once into a local so that the null check and the
                        // send use the same object.
                        SharedItem sharedItem = this.sharedItem;
                        if (sharedItem == null) {
                            sendText(out, 404, "Not Found", "nothing shared", keepAlive, isHead);
                        } else {
                            keepAlive = keepAlive && sharedItem.size >= 0;
                            sendItem(out, sharedItem, request, keepAlive, isHead);
                        }
                    } else if (relativePath.startsWith("s/")) {
                        // For s/N/name only the part before the next slash is used and the name
                        // after it is ignored. Example: s/3/movie.srt gives "3", which parses to 3
                        // and selects items.get(3).
                        String trackId = relativePath.substring(2);
                        Intrinsics.checkNotNullExpressionValue(trackId, "substring(...)");
                        String indexStr = StringUtils.substringBefore(trackId, '/');
                        int length = indexStr.length();
                        // Parses the track number in base 10; stays null when it is not a valid int.
                        Integer parsedIndex = null;
                        parse:
                        if (length != 0) {
                            char firstChar = indexStr.charAt(0);
                            // Digits are accumulated as a negative number so that the magnitude of
                            // Integer.MIN_VALUE fits. limit is the most negative value allowed:
                            // -2147483647 for unsigned or plus-signed input, Integer.MIN_VALUE
                            // after a minus sign.
                            int limit = -2147483647;
                            boolean isNegative;
                            int i;
                            // A first character below '0' must be a sign followed by at least one
                            // digit; a lone sign or any other character leaves the result null.
                            if (firstChar < '0') {
                                if (length == 1) {
                                    break parse;
                                }
                                if (firstChar == '+') {
                                    isNegative = false;
                                } else if (firstChar == '-') {
                                    isNegative = true;
                                    limit = Integer.MIN_VALUE;
                                } else {
                                    break parse;
                                }
                                i = 1;
                            } else {
                                isNegative = false;
                                i = 0;
                            }
                            int multmin = -59652323;
                            int trackIndex = 0;
                            while (i < length) {
                                int digit = Character.digit((int) indexStr.charAt(i), 10);
                                if (digit < 0) {
                                    break parse;
                                }
                                // multmin starts as a sentinel and is set to limit / 10 the first
                                // time the accumulator drops below it. Being below limit / 10
                                // means one more digit would overflow.
                                if (trackIndex < multmin) {
                                    if (multmin != -59652323) {
                                        break parse;
                                    }
                                    multmin = limit / 10;
                                    if (trackIndex < multmin) {
                                        break parse;
                                    }
                                }
                                int shifted = trackIndex * 10;
                                // Rejects the step whose subtraction would pass limit. Example:
                                // for unsigned "2147483648", the accumulator -214748364 times 10
                                // is -2147483640, which is below -2147483647 + 8, so parsing stops
                                // with null.
                                if (shifted < limit + digit) {
                                    break parse;
                                }
                                trackIndex = shifted - digit;
                                i++;
                            }
                            // The accumulator is negated back for positive input; for example "3"
                            // accumulates 0 * 10 - 3 = -3 and yields 3. A negative result such as
                            // -1 passes parsing but fails the range check below and gets 404.
                            parsedIndex = isNegative ? Integer.valueOf(trackIndex) : Integer.valueOf(-trackIndex);
                        }
                        Object configObject;
                        if (parsedIndex != null) {
                            int resultIndex = parsedIndex.intValue();
                            Object currentItems = this.items;
                            // The index must lie in 0..size-1 of the current items list; otherwise
                            // there is no item and the reply is 404.
                            configObject = (resultIndex >= 0 && resultIndex < ((List) currentItems).size()) ? ((List) currentItems).get(resultIndex) : null;
                        } else {
                            configObject = null;
                        }
                        SharedItem item = (SharedItem) configObject;
                        if (item == null) {
                            sendText(out, 404, "Not Found", "not found", keepAlive, isHead);
                        } else {
                            keepAlive = keepAlive && item.size >= 0;
                            sendItem(out, item, request, keepAlive, isHead);
                        }
                    } else {
                        // The asset path is split on '/' and gets 404 if any segment is ".." or
                        // empty, which also refuses doubled or trailing slashes. hasDotDot stays
                        // true once set, because a normal segment only copies the previous value.
                        boolean hasDotDot = false;
                        byte[] assetBytes = null;
                        List<String> parts = StringUtils.split(relativePath, new char[]{'/'});
                        java.util.Iterator<String> it = parts.iterator();
                        while (true) {
                            boolean invalidPath = hasDotDot;
                            if (!it.hasNext()) {
                                if (!hasDotDot) {
                                    assetBytes = (byte[]) this.assetLoader.load(relativePath);
                                }
                                if (assetBytes == null) {
                                    sendText(out, 404, "Not Found", "not found", keepAlive, isHead);
                                } else {
                                    // Assets are sent with the type HttpUtils derives from the
                                    // path and are cacheable for an hour. The index page and
                                    // shared items are sent as no-store instead.
                                    String mimeType = HttpUtils.mimeTypeOf(relativePath);
                                    sendBytes(out, mimeType, assetBytes, keepAlive, isHead, true, 200, "");
                                }
                                break;
                            }
                            String segment = it.next();
                            if (Intrinsics.areEqual(segment, "..") || segment.length() == 0) {
                                hasDotDot = true;
                            } else {
                                hasDotDot = invalidPath;
                            }
                        }
                    }
                } else {
                    // The page is the bundled index.html, or a minimal built-in page when that
                    // asset cannot be loaded.
                    byte[] indexBytes = (byte[]) this.assetLoader.load("index.html");
                    String indexHtml;
                    if (indexBytes != null) {
                        indexHtml = new String(indexBytes, Charsets.UTF_8);
                    } else {
                        indexHtml = "<!doctype html><title>PurePlay</title>Player missing";
                    }
                    SharedItem sharedItem = this.sharedItem;
                    if (sharedItem == null) {
                        jsonBytes = indexHtml.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(jsonBytes, "getBytes(...)");
                    } else {
                        // Each item becomes a JavaScript object literal. Its src is a
                        // page-relative URL to s/<index>/<encoded name>, its label is the name cut
                        // at the first dot, and only the first item has isDefault true. Example:
                        // item 0 named en.srt gives src s/0/en.srt and label "en".
                        Iterable<SharedItem> items = (Iterable) this.items;
                        ArrayList tracks = new ArrayList(SizeUtils.sizeOrDefault(items));
                        int trackCounter = 0;
                        for (Object trackObj : items) {
                            // Stops with an exception if the int counter wraps negative before the
                            // loop ends.
                            if (trackCounter < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            SharedItem track = (SharedItem) trackObj;
                            String encodedPath = HttpUtils.toJsString(track.name);
                            String label = track.name;
                            Intrinsics.checkNotNullParameter(label, "<this>");
                            int dotIndex = StringUtils.indexOf(label, '.');
                            if (dotIndex != -1) {
                                String substring = label.substring(0, dotIndex);
                                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                                label = substring;
                            }
                            boolean isDefault = trackCounter == 0;
                            String trackJson = "{\"src\":new URL(\"s/" + trackCounter + "/\"+encodeURIComponent(" + encodedPath + "),location.href).href,\"label\":" + HttpUtils.toJsString(label) + ",\"isDefault\":" + isDefault + "}";
                            tracks.add(trackJson);
                            trackCounter++;
                        }
                        String tracksJson = CollectionUtils.joinToString(tracks, ",", null, 62);
                        // The injected script runs only when the page URL has no hash. It builds
                        // {src, title, tracks} for sharedItem and stores it JSON-encoded in #data=
                        // through history.replaceState, so a reloaded page, which already has a
                        // hash, leaves that data untouched.
                        String dataScript = "<script>if(!location.hash){var d={src:new URL(\"v/\"+encodeURIComponent(" + HttpUtils.toJsString(sharedItem.name) + "),location.href).href,title:" + HttpUtils.toJsString(sharedItem.name) + ",tracks:[" + tracksJson + "]};history.replaceState(null,\"\",\"#data=\"+encodeURIComponent(JSON.stringify(d)));}</script>";
                        String headInsert = dataScript + "</head>";
                        Intrinsics.checkNotNullParameter(headInsert, "newValue");
                        // Only the first </head> is replaced, and 7 is that tag's length. A page
                        // without the tag is sent without the script.
                        int headIndex = indexHtml.indexOf("</head>", 0);
                        if (headIndex >= 0) {
                            indexHtml = indexHtml.substring(0, headIndex) + headInsert + indexHtml.substring(headIndex + 7);
                        }
                        jsonBytes = indexHtml.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(jsonBytes, "getBytes(...)");
                    }
                    // Sent as no-store so that each load fetches the page again with the current
                    // share data.
                    sendBytes(out, "text/html; charset=utf-8", jsonBytes, keepAlive, isHead, false, 200, "");
                }
            } else {
                sendText(out, 404, "Not Found", "not found", keepAlive, isHead);
            }
        } else {
            // Methods other than OPTIONS, GET and HEAD get 405, and the body is always written
            // here because isHead is passed as false.
            sendText(out, 405, "Method Not Allowed", "method not allowed", keepAlive, false);
        }
        return keepAlive;
    }

    /**
     * Sends a fixed body with Content-Type and Cache-Control, which is max-age=3600 when cacheable
     * and no-store otherwise. Content-Length is always body.length, also for HEAD, where only the
     * body is skipped. Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static void sendBytes(OutputStream out, String contentType, byte[] body, boolean keepAlive, boolean isHead, boolean cacheable, int code, String statusText) {
        try {
            Pair[] pairs = {new Pair("Content-Type", contentType), new Pair("Cache-Control", cacheable ? "max-age=3600" : "no-store")};
            LinkedHashMap cachePolicy = new LinkedHashMap(3);
            MapsKt.putAll(cachePolicy, pairs);
            writeHeaders(out, code, statusText, cachePolicy, body.length, keepAlive);
            if (!isHead) {
                out.write(body);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Streams a shared item and honours a single byte range when the size is known. A non-negative
     * size opens a seekable channel from item.channel, used for ranges and exact lengths. A
     * negative size skips the channel, sends no Content-Length, forces Connection: close and
     * copies from item.body instead.
     */
    public static void sendItem(OutputStream out, SharedItem item, Request request, boolean keepAlive, boolean isHead) {
        try {
            long fileSize = item.size;
            long endByte = fileSize - 1;
            String rangeHeader = (String) ((HashMap) request.headers).get("range");
            SeekableByteChannel channel;
            if (fileSize >= 0) {
                channel = (SeekableByteChannel) item.channel.call();
            } else {
                channel = null;
            }
            long startByte;
            boolean isRange;
            // A range is honoured only for a bytes= header with an open channel and a non-empty
            // item; otherwise the whole item is sent with 200. Only the text before the first
            // comma is read, so a multi-range request gets just its first range.
            if (rangeHeader != null && rangeHeader.startsWith("bytes=") && channel != null && fileSize > 0) {
                String match = rangeHeader.substring(6);
                Intrinsics.checkNotNullExpressionValue(match, "substring(...)");
                String beginStr = StringUtils.trim(StringUtils.substringBefore(match, ',')).toString();
                String beginStr2 = StringUtils.trim(StringUtils.substringBefore(beginStr, '-')).toString();
                int index = beginStr.indexOf('-', 0);
                String trimmed;
                if (index == -1) {
                    trimmed = "";
                } else {
                    trimmed = beginStr.substring(index + 1, beginStr.length());
                    Intrinsics.checkNotNullExpressionValue(trimmed, "substring(...)");
                }
                String endStr = StringUtils.trim(trimmed).toString();
                // An empty start means a suffix range covering the last N bytes. Example: for size
                // 1000, bytes=-300 gives 700..999, while bytes=- parses as 0, puts the start at
                // 1000 and is refused with 416.
                if (beginStr2.length() == 0) {
                    Long parsedLong = StringUtils.toLongOrNull(endStr);
                    startByte = Math.max(0L, fileSize - (parsedLong != null ? parsedLong.longValue() : 0L));
                } else {
                    // With an explicit start, the end is clamped to size-1. An unparsable start
                    // counts as 0, and an unparsable or missing end keeps size-1. Example: for
                    // size 1000, bytes=100-199 gives 100 bytes with Content-Range bytes
                    // 100-199/1000.
                    Long parsedLong = StringUtils.toLongOrNull(beginStr2);
                    startByte = parsedLong != null ? parsedLong.longValue() : 0L;
                    if (endStr.length() > 0) {
                        Long parsedLong2 = StringUtils.toLongOrNull(endStr);
                        endByte = Math.min(endByte, parsedLong2 != null ? parsedLong2.longValue() : endByte);
                    }
                }
                if (startByte >= fileSize || startByte > endByte) {
                    channel.close();
                    Map errorHeaders = Collections.singletonMap("Content-Range", "bytes */" + fileSize);
                    Intrinsics.checkNotNullExpressionValue(errorHeaders, "singletonMap(...)");
                    writeHeaders(out, 416, "Range Not Satisfiable", errorHeaders, 0L, keepAlive);
                    return;
                }
                isRange = true;
            } else {
                startByte = 0;
                isRange = false;
            }
            // The range is inclusive, so the length is end - start + 1; without a range it is the
            // whole size. An unknown size gives -1, which writeHeaders treats as no
            // Content-Length.
            long contentLength = fileSize >= 0 ? (endByte - startByte) + 1 : -1L;
            String type = item.mimeType;
            Pair[] pairs = {new Pair("Content-Type", type), new Pair("Accept-Ranges", channel != null ? "bytes" : "none"), new Pair("Cache-Control", "no-store"), new Pair("Access-Control-Allow-Origin", "*"), new Pair("Access-Control-Expose-Headers", "Content-Range, Content-Length, Accept-Ranges")};
            LinkedHashMap cachePolicy = new LinkedHashMap((int) (5 / 0.75f) + 1);
            MapsKt.putAll(cachePolicy, pairs);
            if (isRange) {
                cachePolicy.put("Content-Range", "bytes " + startByte + "-" + endByte + "/" + fileSize);
            }
            // A plain 200 gets an empty reason phrase, so its status line reads "HTTP/1.1 200 ".
            String str = isRange ? "Partial Content" : "";
            try {
                writeHeaders(out, (isRange ? 206 : 200), str, cachePolicy, contentLength, keepAlive && contentLength >= 0);
            } catch (Throwable e) {
                // If writing the headers fails, the channel is closed before the error propagates.
                HttpUtils.closeFinally(channel, e);
                throw e;
            }
            if (isHead) {
                // HEAD stops after the headers but still closes the channel it opened.
                if (channel != null) {
                    channel.close();
                }
                return;
            }
            long remaining = contentLength;
            if (channel != null) {
                try {
                    channel.position(startByte);
                    // Copies in 256 KiB chunks. The buffer limit is cut to the bytes still owed,
                    // so nothing past the range is read, and the inner loop repeats write until
                    // each chunk is fully sent. A read of zero or less ends the copy early, for
                    // example when the source ends before its reported size.
                    ByteBuffer buf = ByteBuffer.allocate(262144);
                    WritableByteChannel writer = Channels.newChannel(out);
                    while (remaining > 0) {
                        buf.clear();
                        if (remaining < buf.capacity()) {
                            buf.limit((int) remaining);
                        }
                        int read = channel.read(buf);
                        if (read <= 0) {
                            break;
                        }
                        buf.flip();
                        while (buf.hasRemaining()) {
                            writer.write(buf);
                        }
                        remaining -= read;
                    }
                } catch (Throwable e) {
                    HttpUtils.closeFinally(channel, e);
                    throw e;
                }
                channel.close();
                return;
            }
            // For an unknown size, the stream from item.body is handed to HttpUtils.copyTo, then
            // closed afterwards, or through closeFinally if the copy fails.
            Closeable closeable3 = (Closeable) item.body.call();
            try {
                InputStream inputStream = (InputStream) closeable3;
                HttpUtils.copyTo(inputStream, out, 262144);
            } catch (Throwable e2) {
                HttpUtils.closeFinally(closeable3, e2);
                throw e2;
            }
            closeable3.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sends text as a UTF-8 plain-text body that is never cacheable.
     */
    public static void sendText(OutputStream out, int code, String statusText, String text, boolean keepAlive, boolean isHead) {
        byte[] body = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(body, "getBytes(...)");
        sendBytes(out, "text/plain; charset=utf-8", body, keepAlive, isHead, false, code, statusText);
    }

    /**
     * Writes the status line, then each extra header in the map's iteration order, which is
     * insertion order for the LinkedHashMaps built here. Content-Length follows only when it is
     * zero or more, then Connection and the blank line. The text is encoded as ISO-8859-1, so a
     * character outside Latin-1 in a header becomes '?'.
     */
    public static void writeHeaders(OutputStream out, int code, String statusText, Map extraHeaders, long contentLength, boolean keepAlive) {
        try {
            StringBuilder sb = new StringBuilder("HTTP/1.1 " + code + " " + statusText + "\r\n");
            for (Map.Entry entry : (Set<Map.Entry>) extraHeaders.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                sb.append(key);
                sb.append(": ");
                sb.append(value);
                sb.append("\r\n");
            }
            if (contentLength >= 0) {
                sb.append("Content-Length: ");
                sb.append(contentLength);
                sb.append("\r\n");
            }
            sb.append("Connection: ");
            sb.append(keepAlive ? "keep-alive" : "close");
            sb.append("\r\n\r\n");
            String sbStr = sb.toString();
            Intrinsics.checkNotNullExpressionValue(sbStr, "toString(...)");
            byte[] headerBytes = sbStr.getBytes(Charsets.ISO_8859_1);
            Intrinsics.checkNotNullExpressionValue(headerBytes, "getBytes(...)");
            out.write(headerBytes);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses one request head and returns null on end of stream, on a request line with fewer than
     * three space-separated parts, on end of stream before the blank line, or on more than 100
     * headers. The method and target come from the first two parts, with any query and fragment
     * cut off. Example: "GET /s/0/a.srt?x=1 HTTP/1.1" gives GET and /s/0/a.srt. Any body is left
     * unread in the stream.
     */
    public static Request readRequest(BufferedInputStream in) {
        String requestLine = readLine(in);
        if (requestLine == null) {
            return null;
        }
        List parts = StringUtils.split(requestLine, new char[]{' '});
        if (parts.size() < 3) {
            return null;
        }
        HashMap headers = new HashMap();
        while (true) {
            String headerLine = readLine(in);
            if (headerLine == null) {
                return null;
            }
            if (headerLine.length() == 0) {
                Request cast = new Request((String) parts.get(0), StringUtils.substringBefore(StringUtils.substringBefore((String) parts.get(1), '?'), '#'), headers);
                return cast;
            }
            // Header names are trimmed and lower-cased, so lookups such as "range" and
            // "connection" match any casing, and values are trimmed. A repeated name keeps its
            // last value, and a line with no colon, or a colon at position 0, is skipped.
            int colonIndex = headerLine.indexOf(':', 0);
            if (colonIndex > 0) {
                String headerKey = headerLine.substring(0, colonIndex);
                Intrinsics.checkNotNullExpressionValue(headerKey, "substring(...)");
                String headerValue = StringUtils.trim(headerKey).toString().toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(headerValue, "toLowerCase(...)");
                String headerContent = headerLine.substring(colonIndex + 1);
                Intrinsics.checkNotNullExpressionValue(headerContent, "substring(...)");
                headers.put(headerValue, StringUtils.trim(headerContent).toString());
            }
            // The limit counts distinct names, because a repeated name overwrites its entry
            // instead of growing the map.
            if (headers.size() > 100) {
                return null;
            }
        }
    }

    /**
     * Reads bytes up to a line feed, maps each byte to the char of the same value, and strips
     * every trailing carriage return, so "Host: a\r\n" gives "Host: a". At end of stream it
     * returns null if nothing was read, otherwise the partial line without trimming. A line over
     * 8192 chars throws IOException, which is rethrown unchecked.
     */
    public static String readLine(BufferedInputStream in) {
        try {
            StringBuilder sb = new StringBuilder();
            while (true) {
                int b = in.read();
                if (b < 0) {
                    if (sb.length() == 0) {
                        return null;
                    }
                    return sb.toString();
                }
                if (b == 10) {
                    String result = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    char[] charsToTrim = {'\r'};
                    int endIndex = result.length() - 1;
                    while (endIndex >= 0) {
                        char endChar = result.charAt(endIndex);
                        int first = 0;
                        while (true) {
                            if (first >= charsToTrim.length) {
                                first = -1;
                                break;
                            }
                            if (endChar == charsToTrim[first]) {
                                break;
                            }
                            first++;
                        }
                        if (first < 0) {
                            return result.subSequence(0, endIndex + 1).toString();
                        }
                        endIndex--;
                    }
                    return "";
                }
                sb.append((char) b);
                if (sb.length() > 8192) {
                    throw new IOException("header line too long");
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets an erased type variable, so it never fails and the original throwable
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
