/*
 * Collection helpers that cut a list or set into chunks of a given size, copy a list into a set,
 * and diff two lists. splitSet copies the set into a list, reuses splitList and turns each chunk
 * back into a HashSet. compareList fills two caller-supplied output lists, using HashSet lookups
 * in both directions.
 */
package com.huawei.dsoe.cbb.cache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * 集合工具类
 *
 */
public final class ListUtil {
    private ListUtil() {
    }

    /**
     * 根据分片大小，将源list进行切割
     *
     * @param srcList 源List
     * @param size    分片大小
     * @param <T>     类型
     * @return 源list分片
     */
    public static <T> List<List<T>> splitList(List<T> srcList, int size) {
        // A null or empty source gives an empty result; otherwise size must be greater than zero,
        // as it is used as a divisor below.
        if (CollectionUtils.isEmpty(srcList)) {
            return new ArrayList<>(1);
        }
        List<List<T>> result = new ArrayList<>(srcList.size() / size + 1);
        int listSize = srcList.size();
        // When everything fits in one chunk, the source list itself is placed in the result, not a
        // copy.
        if (listSize <= size) {
            result.add(srcList);
            return result;
        }
        int index = 0;
        // Full chunks are subList views over srcList: 10 elements with size 3 give [0,3), [3,6),
        // [6,9) and leave index at 3.
        for (; index < listSize / size; index++) {
            result.add(srcList.subList(index * size, (index + 1) * size));
        }
        // The remainder, here [9,10), becomes a shorter last chunk; 9 elements with size 3 add
        // nothing here.
        if (listSize % size != 0) {
            result.add(srcList.subList(index * size, listSize));
        }
        return result;
    }

    /**
     * 在切割的时候，先将set对象转换为list
     * @param srcSet 原始Set
     * @param count 分片大小
     * @param <T> 泛型
     * @return Set的集合
     */
    public static <T> List<Set<T>> splitSet(Set<T> srcSet, int count) {
        // Chunk membership follows the set's iteration order, which for a HashSet is unrelated to
        // insertion order.
        List<T> dataList = new ArrayList<>(srcSet.size());
        for (Iterator<T> iterator = srcSet.iterator(); iterator.hasNext(); ) {
            T data = iterator.next();
            dataList.add(data);
        }
        List<List<T>> splitArrayList = splitList(dataList, count);
        List<Set<T>> resultSet = new ArrayList<>(splitArrayList.size());
        for (List<T> subList : splitArrayList) {
            // Each chunk is copied into a new HashSet, so the returned sets do not share storage
            // with the subList views.
            resultSet.add(listToSet(subList));
        }
        return resultSet;
    }

    /**
     * 将list转换为set
     *
     * @param srcList 原始list
     * @param <T>     T
     * @return set
     */
    public static <T> Set<T> listToSet(List<T> srcList) {
        // Duplicates collapse by equals and hashCode, so the set may be smaller than the list.
        Set<T> dstSet = new HashSet<>(srcList.size());
        dstSet.addAll(srcList);
        return dstSet;
    }

    /**
     * 比较两个list，找到新增的和删除的
     *
     * @param srcList    原始List
     * @param dstList    修改后的List
     * @param addList    新增的List
     * @param deleteList 删除的List
     * @param <T>        T
     */
    public static <T> void compareList(List<T> srcList, List<T> dstList, List<T> addList, List<T> deleteList) {
        // Without both output lists nothing is computed and no list is modified.
        if (addList == null || deleteList == null) {
            return;
        }
        // Outputs are cleared first so they hold only the result of this comparison.
        addList.clear();
        deleteList.clear();
        // With no source elements every destination element counts as added, including duplicates.
        if (CollectionUtils.isEmpty(srcList)) {
            if (!CollectionUtils.isEmpty(dstList)) {
                addList.addAll(dstList);
            }
            return;
        }
        if (CollectionUtils.isEmpty(dstList)) {
            deleteList.addAll(srcList);
            return;
        }

        // Hash lookups keep the diff near linear; an element of dstList absent from srcList is
        // added once per occurrence.
        Set<T> fastSet = new HashSet<>(srcList.size());
        fastSet.addAll(srcList);
        for (T dstData : dstList) {
            if (fastSet.contains(dstData)) {
                continue;
            }
            addList.add(dstData);
        }

        //遍历原list找到删除元素
        //将fastSet清空
        fastSet.clear();
        // The set is refilled with the destination elements to find source elements that were
        // removed.
        fastSet.addAll(dstList);
        for (T srcData : srcList) {
            if (fastSet.contains(srcData)) {
                continue;
            }
            deleteList.add(srcData);
        }
    }
}
