/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.typecast.CastUtil, written from its
 * callers in this project. Unchecked casts of loosely typed values (maps, lists, models) to the type the caller
 * expects, kept in one place.
 */
package com.huawei.netmatrix.unicbb.util.typecast;

import java.util.List;
import java.util.Map;

public final class CastUtil {
    private CastUtil() {
    }

    /**
     * The object as a map. The result is a raw Map, so callers may assign it to any Map type or cast it to one.
     */
    @SuppressWarnings("rawtypes")
    public static Map castMap(Object obj) {
        return (Map) obj;
    }

    /**
     * The map typed by the given key and value classes; the entries themselves are not checked.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> castMap(Object obj, Class<K> keyClass, Class<V> valueClass) {
        return (Map<K, V>) obj;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> castList(Object obj) {
        return (List<T>) obj;
    }

    @SuppressWarnings("unchecked")
    public static <T> T castModel(Object obj) {
        return (T) obj;
    }
}
