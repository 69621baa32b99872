/*
 * Walks the Cartesian product of several named lists one point at a time, writing each point into
 * a single reused map. first() records every list-valued entry with its length and a zero index,
 * and fills the map with each list's first element; entries that are not lists are copied
 * unchanged. next() then advances the indices like an odometer, with the last recorded list moving
 * fastest, and updates the same map in place. Call first() before next(), and copy the returned
 * map if a point must outlive the next call.
 */
package com.huawei.dsoe.algorithm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartesianProduct {

    private int numberOfList;
    private String[] lstName;
    private Object[] lstArray;
    private int[] lstLength;
    private int[] lstIdx;
    private Map<String, Object> dataItem;

    public CartesianProduct() {}

    /**
     * 重置一个多维list的笛卡尔积迭代器
     * @param namedList 一个多维list, 这里用一个命名的map来实现, 其中多维list的每一维成为内部的一个键值对
     *   map的key用来识别每一维成为dataItem的内部key, 而每一维成为一个list或非list的值
     * @return 返回第一个点; 输入为空或某一维为null或空list时返回null
     * */
    public Map<String, Object> first(Map<String, Object> namedList) {
        if (namedList == null || namedList.isEmpty()) {
            return null;
        }
        numberOfList = namedList.size();
        lstName = new String[numberOfList];
        lstArray = new Object[numberOfList];
        lstLength = new int[numberOfList];
        lstIdx = new int[numberOfList];
        this.dataItem = new HashMap<>();
        // The arrays are sized for every entry, but the counter restarts to count only list-valued
        // entries, so trailing slots stay unused and next() only walks the first numberOfList
        // slots.
        numberOfList = 0;
        for (Map.Entry<String, Object> entry : namedList.entrySet()) {
            if (entry.getValue() == null) {
                return null;
            }
            if (entry.getValue() instanceof List) {
                List<?> list = (List<?>) entry.getValue();
                if (list.isEmpty()) {
                    return null;
                }
                lstName[numberOfList] = entry.getKey();
                lstArray[numberOfList] = list;
                lstLength[numberOfList] = list.size();
                lstIdx[numberOfList] = 0;
                dataItem.put(entry.getKey(), list.get(0));
                ++numberOfList;
            } else {
                // A non-list value is fixed for every point, so it gets no slot in the index
                // arrays.
                dataItem.put(entry.getKey(), entry.getValue());
            }
        }

        return dataItem;
    }

    /**
     * 在多维list的笛卡尔积迭代器中, 移动到下一个点
     * @return 是否移动到了下一个点; 越过最后一个点时返回false
     * */
    public boolean next() {
        // Example with lists [a,b] and [x,y,z]: from indices (0,2), the last list wraps to 0 and
        // carries into the first, giving (1,0), which is point (b,x).
        int i = numberOfList - 1;
        for (; i >= 0; --i) {
            ++lstIdx[i];
            if (lstIdx[i] < lstLength[i]) {
                dataItem.put(lstName[i], ((List<?>) lstArray[i]).get(lstIdx[i]));
                break;
            } else {
                // 指向了该list的结尾之后, 重置, 并连锁到下一维
                lstIdx[i] = 0;
                dataItem.put(lstName[i], ((List<?>) lstArray[i]).get(0));
            }
        }

        // When every list wraps, i ends at -1, the map is back at the first point and false is
        // returned; with no list-valued entries the loop never runs and false comes back at once.
        return i >= 0;
    }
}
