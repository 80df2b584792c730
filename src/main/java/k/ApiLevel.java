package k;

/** The platform's API level, or null where it can't be read (a plain JVM). */
public final class ApiLevel {
    public static final Integer sdkInt = read();

    private static Integer read() {
        try {
            return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
