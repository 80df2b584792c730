package app.collections;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public abstract class ListUtils extends AbstractBase {
    /**
     * Adds every element of the second list to the end of the first.
     */
    public static final void addAll(ArrayList arrayList, ArrayList arrayList2) {
        Intrinsics.checkNotNullParameter(arrayList, "<this>");
        arrayList.addAll(arrayList2);
    }
}
