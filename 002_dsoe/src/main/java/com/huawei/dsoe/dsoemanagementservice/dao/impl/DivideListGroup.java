/*
 * Splits a list into consecutive groups of at most groupSize elements, copying each group into a
 * new ArrayList.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * DivideListGroup
 */
public class DivideListGroup {

    /**
     * 将list分组
     *
     * @param list list
     * @param groupSize 分组SIZE
     * @param <T> 对象类型
     * @return 分组后的list
     */
    public <T> List<List<T>> divide(List<T> list, int groupSize) {
        List<List<T>> groupList = new ArrayList<List<T>>();
        if (CollectionUtils.isEmpty(list)) {
            return groupList;
        }

        // A non-positive size returns the input list itself as the only group, without copying.
        if (groupSize <= 0) {
            groupList.add(list);
            return groupList;
        }

        if (groupSize >= list.size()) {
            groupList.add(list);
            return groupList;
        }

        // Example: 7 items with size 3 give index ranges 0–3, 3–6 and 6–7, because the end is
        // clamped to the list size.
        for (int count = 0; count < list.size(); count = count + groupSize) {
            groupList.add(new ArrayList<T>(list.subList(count, count + groupSize > list.size() ? list.size()
                : count + groupSize)));
        }
        return groupList;
    }

}
