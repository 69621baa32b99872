/*
 * Decides whether a node's properties changed between the previous and current versions by walking
 * maps and lists recursively. A map whose only entry is get_attribute with two arguments is
 * treated as a reference. Two references are equal when the attribute names match and the previous
 * source id maps through nodeMapping to the current one. For each pair of equal references it
 * reaches, the current source id is added to the caller's targetNodes set. Any other difference in
 * type, size, key or value is a change, and the walk stops at the first one.
 */
package com.huawei.dsoe.plan.utils;

import com.huawei.dsoe.plan.model.GetAttrFuncNode;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class GraphComparator {
    /**
     * Maps previous node ids to current ones. It is read only when comparing references.
     */
    private final Map<String, String> nodeMapping;

    /**
     * <p>compare without deep walker.</p>
     *
     * @param preProps   prev node properties
     * @param curProps   curr node properties
     * @param targetNodes target assist node ids
     * @return There are changes
     */
    public boolean rawCompare(Object preProps, Object curProps, Set<String> targetNodes) {
        // Equal scalars return at once. Maps and lists always go on to be walked, so the
        // references inside equal structures are still compared and their sources recorded.
        if (!isComplex(preProps) && Objects.equals(preProps, curProps)) {
            return false;
        }
        // One side null and the other not counts as a change; both null was handled above.
        if (preProps == null || curProps == null) {
            return true;
        }

        if (preProps instanceof Map) {
            if (!(curProps instanceof Map)) {
                return true;
            }
            return rawCompareMap(CastUtil.castMap(preProps), CastUtil.castMap(curProps), targetNodes);
        }

        if (preProps instanceof List) {
            if (!(curProps instanceof List)) {
                return true;
            }
            return rawCompareList(CastUtil.castList(preProps), CastUtil.castList(curProps), targetNodes);
        }

        // Scalars of different values or types are changes, for example 1 against "1".
        return !preProps.equals(curProps);
    }

    private boolean isComplex(Object props) {
        return props instanceof Map || props instanceof List;
    }

    private boolean rawCompareMap(Map<String, Object> preMap, Map<String, Object> curMap, Set<String> targetNodes) {
        GetAttrFuncNode preFunc = maybeFunction(preMap);
        GetAttrFuncNode curFunc = maybeFunction(curMap);
        if (preFunc != null && curFunc != null) {
            return rawCompareFunc(preFunc, curFunc, targetNodes);
        }
        // A reference on one side against a plain map on the other is a change.
        if (preFunc != null || curFunc != null) {
            return true;
        }

        // A key missing from the current map compares its previous value against null. For
        // example, 5 against a missing key is a change, but null against a missing key is not.
        for (Map.Entry<String, Object> preEntry : preMap.entrySet()) {
            Object curValue = curMap.get(preEntry.getKey());
            if (rawCompare(preEntry.getValue(), curValue, targetNodes)) {
                return true;
            }
        }

        // Keys found only in the current map count only when their value is non-null, so {a:1}
        // against {a:1, b:null} is no change.
        for (Map.Entry<String, Object> curEntry : curMap.entrySet()) {
            if (curEntry.getValue() != null && !preMap.containsKey(curEntry.getKey())) {
                return true;
            }
        }

        return false;
    }

    private boolean rawCompareList(List<Object> preLst, List<Object> curLst, Set<String> targetNodes) {
        // Lists are compared position by position, so a reordered list is a change.
        if (preLst.size() != curLst.size()) {
            return true;
        }

        Iterator<Object> preIt = preLst.iterator();
        Iterator<Object> curIt = curLst.iterator();
        while (preIt.hasNext() && curIt.hasNext()) {
            if (rawCompare(preIt.next(), curIt.next(), targetNodes)) {
                return true;
            }
        }

        return false;
    }

    private GetAttrFuncNode maybeFunction(Map<String, Object> dataMap) {
        // Only a one-entry map can be a reference, such as {get_attribute: [x, y]}; any other
        // argument count is treated as a plain map.
        if (dataMap.size() != 1) {
            return null;
        }

        Object args = dataMap.get("get_attribute");
        if (args instanceof List) {
            List<String> argLst = CastUtil.castList(args);
            if (argLst.size() == 2) {
                return new GetAttrFuncNode(argLst.get(0), argLst.get(1));
            }
        }

        return null;
    }

    private boolean rawCompareFunc(GetAttrFuncNode preFunc, GetAttrFuncNode curFunc, Set<String> targetNodes) {
        if (!StringUtils.equals(preFunc.getSrcAttrName(), curFunc.getSrcAttrName())) {
            return true;
        }

        // A previous source id with no mapping gives null, which never equals a non-null current
        // id.
        if (!StringUtils.equals(nodeMapping.get(preFunc.getSrcNodeId()), curFunc.getSrcNodeId())) {
            return true;
        }

        // targetNodes is changed in place. Because the walk stops at the first change, it holds
        // only references reached before that change.
        targetNodes.add(curFunc.getSrcNodeId());
        return false;
    }

    public GraphComparator(Map<String, String> nodeMapping) {
        this.nodeMapping = nodeMapping;
    }
}
