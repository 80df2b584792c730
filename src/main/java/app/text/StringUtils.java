package app.text;

import java.util.List;

import kotlin.text.StringsKt;

/** String helpers, handed on to Kotlin's own. */
public final class StringUtils {
    /** The text before the first delimiter, or the whole text when there is none. */
    public static String substringBefore(String str, char delimiter) {
        return StringsKt.substringBefore(str, delimiter, str);
    }

    public static List<String> split(String str, char[] delimiters) {
        return StringsKt.split(str, delimiters, false, 0);
    }

    public static int indexOf(String str, char c) {
        return StringsKt.indexOf(str, c, 0, false);
    }

    public static CharSequence trim(String str) {
        return StringsKt.trim((CharSequence) str);
    }

    public static Long toLongOrNull(String str) {
        return StringsKt.toLongOrNull(str);
    }
}
