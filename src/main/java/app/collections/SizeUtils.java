package app.collections;

import java.util.Collection;

public abstract class SizeUtils extends AbstractSizeBase {
    /**
     * Uses the size when known, else 10 as a capacity guess.
     */
    public static final int sizeOrDefault(Iterable iterable) {
        Collection collection;
        if (iterable instanceof Collection) {
            collection = (Collection) iterable;
        } else {
collection = null;
        };

        return collection != null ? collection.size() : 10;
    }

}
