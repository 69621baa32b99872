package com.huawei.dsoe.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ListUtil {
    private ListUtil() {
    }

    /**
     * use a safe mode to index an array. e.g. if index is negative, use index+len as the index.<br>
     * all index not in array range will return null.
     * @param noNullList array data. Note: it must be not null.
     * @param index array index
     * @return the corresponding item, or null if out of range.
     */
    public static Object safeIndexArray(List<?> noNullList, int index) {
        int len = noNullList.size();
        // Negative indexes count from the end: with size 3, -1 gives item 2 and -4 gives null.
        int idx = index < 0 ? index + len : index;
        if (idx >= 0 && idx < len) {
            return noNullList.get(idx);
        }
        return null;
    }

    public static List<String> checkListOfString(Object data) {
        if (!(data instanceof List)) {
            // Returns null, not an empty list, when data is not a list or any element (a null one
            // included) is not a String. Otherwise the result is a new list.
            return null;
        }

        List<?> lstData = (List<?>) data;
        List<String> strList = new ArrayList<>(lstData.size());
        for (Object item : lstData) {
            if (!(item instanceof String)) {
                return null;
            }
            strList.add((String)item);
        }
        return strList;
    }

    public static Object findItemInList(List<?> dataList, Object filter) {
        // Map items match only a Map filter, through mapInclude. Other items match by equals, and
        // null items never match.
        final Map<?, ?> mapFilter = (filter instanceof Map) ? (Map)filter : null;
        for (Object item : dataList) {
            if (item instanceof Map) {
                if (mapFilter != null && mapInclude((Map)item, mapFilter)) {
                    return item;
                }
            } else {
                if (item != null && item.equals(filter)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * True when every filter entry holds in data, so an empty filter matches any map.
     */
    private static boolean mapInclude(Map<?, ?> data, Map<?, ?> filter) {
        for (Map.Entry<?, ?> filterItem : filter.entrySet()) {
            Object dataItem = data.get(filterItem.getKey());
            // A null filter value requires the key to be absent or null in data.
            if (filterItem.getValue() == null) {
                if (dataItem != null) {
                    return false;
                }
            } else {
                // if FilterVal==false and DataVal ==null, filterItem.getValue().equals(dataItem) is false
                // else if FilterVal==false and DataVal==false, filterItem.getValue().equals(dataItem) is true
                if (!filterItem.getValue().equals(dataItem)) {
                    return false;
                }
            }
        }
        return true;
    }
}
