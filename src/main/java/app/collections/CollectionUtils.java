package app.collections;

import app.update.AssetSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;

public abstract class CollectionUtils extends AbstractBase {
    /**
     * Bit 0x20 of mask drops the element loader; without a loader, char sequences are appended
     * directly, characters as a char, and other values through toString.
     */
    public static String joinToString(List list, String separator, AssetSource assetSource, int mask) {
        try {
	// Elements are joined with separator and no prefix or suffix.
	if ((mask & 0x20) != 0) {
            assetSource = null;
        };
Intrinsics.checkNotNullParameter(list, "<this>");
            StringBuilder sb = new StringBuilder();
((Appendable) sb).append((CharSequence) "");
            Iterator it = list.iterator();
            int count = 0;
            while (it.hasNext()) {
java.lang.Object next = it.next();
count++;
                // Separator goes only between elements, never before the first.
                if (count > 1) {
                ((Appendable) sb).append((CharSequence) separator);
                }
                if (assetSource != null) {
                    ((Appendable) sb).append((CharSequence) assetSource.load(next));
                } else {if(next != null?next instanceof CharSequence : true) {
                    ((Appendable)sb).append((CharSequence) next);
                }else{if(next instanceof Character){((Appendable)sb).append(((Character) next).charValue()); }else{((Appendable)sb).append((CharSequence) next.toString());}};
                }
            }
((Appendable) sb).append((CharSequence) "");
            return sb.toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a snapshot: the shared empty list for 0, an immutable singleton for 1, else a new
     * ArrayList.
     */
    public static final List toList(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        switch (collection.size()) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                Object obj;
// Lists read index 0 directly, avoiding an iterator.
if (collection instanceof List) {
                    obj = ((List) collection).get(0);
                } else {
                    obj = collection.iterator().next();
                };
                List singletonList = Collections.singletonList(obj);
                Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
                return singletonList;
            default:
                return new ArrayList<>(collection);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
