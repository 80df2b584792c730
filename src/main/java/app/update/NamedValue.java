package app.update;

/** A name with a value. */
public final class NamedValue {
    public final String name;
    public final Object value;
    /**
     * Value comes before name in the constructor, unlike the field order.
     */
    public NamedValue(Object value, String name) {
        this.name = name;
        this.value = value;
    }
}
