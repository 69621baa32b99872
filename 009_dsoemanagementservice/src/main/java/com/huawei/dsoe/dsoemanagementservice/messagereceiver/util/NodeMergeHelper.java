/*
 * Deep-merges a patch map into a target map in place, so a patch can add or change data but can
 * never remove it. For each key in either map, a null patch value leaves the target alone. A
 * non-null patch value replaces a target value that is null or an empty map or list, and recurses
 * when both values are maps. When both are lists of maps that each carry an "id", elements are
 * matched by that id. Any other pair is overwritten by the patch value.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.util;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

/**
 * Node Merge Helper
 */
public final class NodeMergeHelper {
    /**
     * Key whose value pairs up elements of two indexed lists; a list whose elements lack it is
     * replaced whole.
     */
    private static final String KEY_ID = "id";

    private NodeMergeHelper() {
    }

    /**
     * Node Map Merge
     *
     * @param patchMap patch map
     * @param map      target map
     */
    public static void mergeMap(Map<String, Object> patchMap, Map<String, Object> map) {
        // An empty patch returns before the target is read.
        if (MapUtils.isEmpty(patchMap)) {
            return;
        }
        // Uses the union of keys, but a key found only in the target has a null patch value, so
        // mergeMapItem leaves it untouched.
        Set<String> keySet = new HashSet<>();
        keySet.addAll(patchMap.keySet());
        keySet.addAll(map.keySet());

        for (String key : keySet) {
            mergeMapItem(patchMap, map, key);
        }
    }

    /**
     * The checks run in order: null patch, empty target, map with map, indexed list with indexed
     * list, then replace. Example: target {"a": []} and patch {"a": [{"id": 1}]} stores the patch
     * list itself, because an empty target wins before the list check.
     */
    private static void mergeMapItem(Map<String, Object> patchMap, Map<String, Object> map, String key) {
        Object patchItem = patchMap.get(key);
        Object item = map.get(key);
        if (Objects.isNull(patchItem)) {
            return;
        }
        if (isEmpty(item)) {
            map.put(key, patchItem);
        } else if (isMap(patchItem) && isMap(item)) {
            mergeMap(CastUtil.castMap(patchItem), CastUtil.castMap(item));
        } else if (isIndexedList(patchItem) && isIndexedList(item)) {
            mergeList(CastUtil.castList(patchItem), CastUtil.castList(item));
        } else {
            map.put(key, patchItem);
        }
    }

    /**
     * Patch elements are handled in order, so an unmatched element is appended and can then match
     * a later patch element with the same id.
     */
    private static void mergeList(List<Map<String, Object>> patchList, List<Map<String, Object>> list) {
        for (Map<String, Object> patchItem : patchList) {
            Map<String, Object> matchedItem = findMatchedItem(patchItem, list);
            if (Objects.nonNull(matchedItem)) {
                mergeMap(patchItem, matchedItem);
            } else {
                list.add(patchItem);
            }
        }
    }

    /**
     * Returns the first element whose id is equal by equals(), so an Integer 1 and a Long 1 do not
     * match. Returns null when no element matches.
     */
    private static Map<String, Object> findMatchedItem(Map<String, Object> patchItem, List<Map<String, Object>> list) {
        for (Map<String, Object> item : list) {
            if (Objects.equals(patchItem.get(KEY_ID), item.get(KEY_ID))) {
                return item;
            }
        }
        return null;
    }

    private static boolean isMap(Object item) {
        return item instanceof Map;
    }

    /**
     * Every non-null element must be a map with a non-null id. A list that is empty after trimming
     * passes, so an empty patch list merged with an indexed target list changes nothing.
     */
    private static boolean isIndexedList(Object item) {
        if (!isList(item)) {
            return false;
        }
        List<Object> list = trimList(CastUtil.castList(item));
        for (Object obj : list) {
            if (!isMap(obj) || Objects.isNull(((Map<String, Object>) obj).get(KEY_ID))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isList(Object item) {
        return item instanceof List;
    }

    /**
     * Removes null elements from the given list itself and returns that same list, so the check
     * above changes both patch and target lists.
     */
    private static List<Object> trimList(List<Object> list) {
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (Objects.isNull(iterator.next())) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Maps and lists count as empty by size. Any other value counts as empty only when it is null.
     */
    private static boolean isEmpty(Object item) {
        if (item instanceof Map) {
            return ((Map<?, ?>) item).isEmpty();
        } else if (item instanceof List) {
            return ((List<?>) item).isEmpty();
        }
        return Objects.isNull(item);
    }
}
