package app.common;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable pair with value equality; either element may be null.
 */
public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object obj, Object obj2) {
        super();
        this.first = obj;
        this.second = obj2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
Pair pair = (Pair) obj;

        if (!Intrinsics.areEqual(this.first, pair.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        Object obj = this.first;
        // Null elements hash to 0; for example first 1 and second 2 give 1*31+2 = 33.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
Object obj2 = this.second;

int hashCode2 = obj2 != null ? obj2.hashCode() : 0;

return hashCode + hashCode2;
    }

    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }

}
