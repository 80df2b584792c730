package j;

import java.lang.reflect.Method;

/** Throwable.addSuppressed looked up reflectively, or null where the runtime lacks it. */
public final class ReflectionMethods {
    public static final Method addSuppressed = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
