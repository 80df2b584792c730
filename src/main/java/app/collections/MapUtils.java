package app.collections;

import app.common.Pair;

import java.util.LinkedHashMap;

public abstract class MapUtils extends app.update.HttpUtils {
    /**
     * Later pairs with an equal key replace earlier values, but keep the first insertion position.
     */
    public static final void putAllPairs(Pair[] pairArr, LinkedHashMap linkedHashMap) {
        for (Pair pair : pairArr) {
            linkedHashMap.put(pair.first, pair.second);
        }
    }
}
