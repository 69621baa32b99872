/*
 * Orders vertices by repeatedly removing those whose link list is empty. addDepend(d, i) appends i
 * to d's list, and both vertices get an entry, so a vertex comes out only after every vertex in
 * its list. For example, addDepend(a,b) and addDepend(b,c) produce a:[b], b:[c], c:[], and
 * sortReverse returns [c,b,a]. The map's iteration order decides the order among vertices that are
 * removed in the same round.
 */
package com.huawei.dsoe.algorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一个用前驱和后继处理的图拓扑排序
 * 例如: a的前驱依赖b, 则a的后继influence为b. 即addDepend(a,b)
 * */
public class GraphTopoSorter<V> {
    /**
     * Maps each vertex to the distinct vertices it was linked to by addDepend; an empty list means
     * the vertex can be emitted.
     */
    private final Map<V, List<V>> linkTable;

    public GraphTopoSorter() {
        linkTable = new HashMap<>();
    }

    /**
     * 为图的顶点添加前驱, 一般以name作为key
     * @param depended 前驱的K
     * @param influenced 后继的V
     */
    public void addDepend(V depended, V influenced) {
        // 首先处理depended作为前驱的顶点
        List<V> targets = linkTable.get(depended);
        if (targets == null) {
            targets = new ArrayList<>();
            targets.add(influenced);
            linkTable.put(depended, targets);
        } else if (!targets.contains(influenced)) {
            targets.add(influenced);
        }

        // 也需要为influenced加入一个入口, 即使该influenced并不作为别的顶点的前驱
        linkTable.computeIfAbsent(influenced, k -> new ArrayList<>());
    }

    /**
     * 为图添加一个顶点，一般以name作为key
     * @param depended 顶点的key
     */
    public void addNode(V depended) {
        // 为该顶点加入一个入口, 即使它没有任何依赖
        linkTable.computeIfAbsent(depended, k -> new ArrayList<>());
    }

    /**
     * 反复取出依赖列表为空的顶点, 并从其余顶点的依赖中去掉它们; 会清空内部的图
     * 存在环时, 环上的顶点不会出现在结果中
     */
    public List<V> sortReverse() {
        List<V> sortedList = new ArrayList<>(linkTable.size());
        Set<V> cutFlags = new HashSet<>();
        Iterator<Map.Entry<V, List<V>>> iterator;

        // Each round first collects every vertex with an empty list, then strips those vertices
        // from all remaining lists.
        while (!linkTable.isEmpty()) {
            iterator = linkTable.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<V, List<V>> entry = iterator.next();
                if (entry.getValue().isEmpty()) {
                    sortedList.add(entry.getKey());
                    cutFlags.add(entry.getKey());
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the entry set is being walked.
                    iterator.remove();
                }
            }

            // If no vertex was removed, every remaining vertex still has a target. The loop stops
            // and those vertices stay in the table, so size() still counts them afterwards.
            if (cutFlags.isEmpty()) {
                break;
            }

            iterator = linkTable.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<V, List<V>> entry = iterator.next();
                entry.getValue().removeAll(cutFlags);
            }
            cutFlags.clear();
        }

        return sortedList;
    }

    /**
     * Reflects the current table, which sortReverse empties except for vertices left after a
     * stall.
     */
    public final int size() {
        return linkTable.size();
    }

    public final Iterator<V> iterator() {
        return linkTable.keySet().iterator();
    }
}
