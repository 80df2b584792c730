/*
 * Static helpers for closing streams, copying and reading streams, quoting strings as JavaScript
 * literals, and mapping file names to content types. readBytes is built on copyTo, and the other
 * methods stand alone.
 */
package app.update;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Locale;

/** Shared stream, string and MIME helpers. */
public abstract class HttpUtils {
    /**
     * With no pending error, close exceptions propagate normally. With a pending error, a close
     * failure is attached to it as a suppressed exception and is not thrown. When sdkInt is below
     * 19, the attachment goes through the reflective method if one is present and is dropped
     * otherwise. A null sdkInt takes the direct addSuppressed path.
     */
    public static final void closeFinally(java.io.Closeable closeable, Throwable error) throws java.io.IOException, IllegalAccessException, InvocationTargetException {
        if (closeable != null) {
            if (error == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeError) {
                if (error != closeError) {
                    Integer apiLevel = k.ApiLevel.sdkInt;
                    // Older platforms lack addSuppressed; call it reflectively if found.
                    if (apiLevel != null && apiLevel.intValue() < 19) {
                        java.lang.reflect.Method addSuppressed = j.ReflectionMethods.addSuppressed;
                        if (addSuppressed != null) {
                            addSuppressed.invoke(error, closeError);
                            return;
                        }
                        return;
                    }
                    error.addSuppressed(closeError);
                }
            }
        }
    }

    /**
     * Reads until read returns a negative value and returns the byte count. For example, 20000
     * bytes with an 8192 buffer are read as 8192, 8192 and 3616, then -1, giving 20000. Neither
     * stream is closed here, and a negative bufferSize throws NegativeArraySizeException.
     */
    public static final long copyTo(java.io.InputStream inputStream, java.io.OutputStream outputStream, int bufferSize) throws java.io.IOException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inputStream, "<this>");
        byte[] buffer = new byte[bufferSize];
        int read = inputStream.read(buffer);
        long total = 0;
        while (read >= 0) {
            outputStream.write(buffer, 0, read);
            total += read;
            read = inputStream.read(buffer);
        }
        return total;
    }

    /** JSON-style string literal (also valid JS). Escapes '<' so the value
     *  can't break out of a <script> block. */
    public static String toJsString(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "s");
        StringBuilder builder = new StringBuilder("\"");
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            // Quote and backslash get a backslash prefix, so the literal cannot end early or start
            // a stray escape.
            if (charAt == '\"' || charAt == '\\') {
                builder.append('\\');
                builder.append(charAt);
            } else if (charAt == '<') {
                builder.append("\\u003c");
            } else if (charAt >= ' ' && charAt != 8232 && charAt != 8233) {
                builder.append(charAt);
            } else {
                String format = String.format("\\u%04x", Arrays.copyOf(new Object[]{Integer.valueOf(charAt)}, 1));
                builder.append(format);
            }
        }
        builder.append('\"');
        String result = builder.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }

    public static String mimeTypeOf(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "name");
        // Only the text after the last dot counts, lowercased with Locale.ROOT so the result does
        // not depend on the device locale. Movie.MKV gives mkv, backup.tar.gz gives gz
        // (octet-stream), and a name with no dot gives "", which falls to the default.
        String lowerCase = kotlin.text.StringsKt.substringAfterLast(str, '.', "").toLowerCase(Locale.ROOT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        switch (lowerCase) {
            case "json":
            case "webmanifest":
                return "application/json";
            case "png":
                return "image/png";
            case "svg":
                return "image/svg+xml";
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "webm":
                return "video/webm";
            case "mkv":
                return "video/x-matroska";
            case "mk3d":
                return "video/x-matroska";
            case "m2ts":
            case "ts":
                return "video/mp2t";
            case "mka":
                return "audio/x-matroska";
            case "avi":
                return "video/x-msvideo";
            case "mov":
                return "video/quicktime";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "aac":
                return "audio/mp4";
            case "ogg":
            case "oga":
                return "audio/ogg";
            case "wav":
                return "audio/wav";
            case "flac":
                return "audio/flac";
            case "srt":
                return "application/x-subrip";
            case "vtt":
                return "text/vtt";
            case "ass":
            case "ssa":
                return "text/x-ssa";
            // Textual types name utf-8 explicitly, while binary and media types carry no charset.
            case "css":
                return "text/css; charset=utf-8";
            case "js":
                return "text/javascript; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            case "html":
                return "text/html; charset=utf-8";
            case "woff2":
                return "font/woff2";
            case "wasm":
                return "application/wasm";
            // Unknown or missing extensions are served as generic binary.
            default:
                return "application/octet-stream";
        }
    }

    /** Reads a stream fully into a byte array. */
    public static final byte[] readBytes(java.io.InputStream inputStream) throws java.io.IOException {
        // The initial capacity is at least 8192 and is raised to the available() estimate when
        // that is larger. The buffer still grows past it if more data arrives.
        java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream(Math.max(8192, inputStream.available()));
        // The stream is left open, so the caller is still responsible for closing it.
        copyTo(inputStream, byteArrayOutputStream, 8192);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

}
