/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * collection helpers.
 */
package com.huawei.bsp.biz.util;

import java.util.Collection;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
