package app.common;

/**
 * Singleton marker whose text matches the Kotlin unit value.
 */
public final class Unit {
    public static final Unit UNIT = new Unit();

    public final String toString() {
return "kotlin.Unit";
    }

}
