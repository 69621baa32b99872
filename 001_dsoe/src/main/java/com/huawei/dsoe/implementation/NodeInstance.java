/*
 * Models one node of a service implementation: its type and properties, optional data, a route
 * list, and a map from nickname to children. The lookup methods read the children map and pick
 * child numbers by shape. listChildrenId serves list entries, getChildId(nickname) serves a single
 * child, and the other two overloads choose one child by primary key or by route position. Each
 * lookup returns null when the children map, the nickname or the needed shape is missing. Fields
 * marked NON_NULL are left out of JSON when null.
 */
package com.huawei.dsoe.implementation;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NodeInstance {
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String packageName;

    private String type;

    private Object properties;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Object attributes;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Map<String, Object> storedVar;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Object condition;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private PatternRoute route;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private ChildrenIndexSameParent children;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<String> depends;

    public Map<String, Object> getStoredVar() {
        return storedVar;
    }

    public void setStoredVar(Map<String, Object> storedVar) {
        this.storedVar = storedVar;
    }

    /**
     * Returns the numbers in list order, or null (not an empty list) when the nickname is absent
     * or holds a single child.
     */
    public List<String> listChildrenId(String nickname) {
        ChildrenIndexSameDna c = (children == null) ? null : children.get(nickname);
        if (c == null || c.isSingleton()) {
            return null;
        }
        List<String> childrenId = new ArrayList<>(c.getMultiNodes().size());
        for (ChildIndex idx : c.getMultiNodes()) {
            childrenId.add(idx.getNumber());
        }
        return childrenId;
    }

    public String getChildId(String nickname) {
        ChildrenIndexSameDna c = (children == null) ? null : children.get(nickname);
        if (c == null || !c.isSingleton()) {
            return null;
        }
        return c.getSingleNode();
    }

    /**
     * Works for both shapes: a single child matches only when its key equals primaryKey, and a
     * list returns its first child whose key matches. For example, an Integer 7 finds a child
     * keyed by Integer 7 but not one keyed by Long 7, since compareKey uses equals.
     */
    public String getChildId(String nickname, Object primaryKey) {
        ChildrenIndexSameDna dna = (children == null) ? null : children.get(nickname);
        if (dna == null) {
            return null;
        }

        if (dna.isSingleton()) {
            return compareKey(primaryKey, dna.getSingleNodeKey()) ? dna.getSingleNode() : null;
        }

        for (ChildIndex child : dna.getMultiNodes()) {
            if (compareKey(primaryKey, child.getPrimaryKey())) {
                return child.getNumber();
            }
        }

        return null;
    }

    /**
     * Finds the first route entry equal to routeNode, comparing pattern, resource and start, then
     * returns the child whose routenode holds that entry's index. With route [A, B] and routeNode
     * matching B, idx is 1 and the child with routenode 1 is returned.
     */
    public String getChildId(String nickname, PatternRouteNode routeNode) {
        ChildrenIndexSameDna c = (children == null) ? null : children.get(nickname);
        if (c == null || c.isSingleton() || route == null) {
            return null;
        }

        int idx = -1;
        for (PatternRouteNode tempRoute : route) {
            idx++;
            if (!routeNode.isEqualNode(tempRoute)) {
                continue;
            }
            for (ChildIndex child : c.getMultiNodes()) {
                if (Integer.valueOf(idx).equals(child.getRouteNode())) {
                    return child.getNumber();
                }
            }
            // Stops after the first matching route entry, so a later entry with the same fields is
            // never tried.
            break;
        }

        return null;
    }

    /**
     * Two nulls match, and a null never matches a non-null; otherwise key1.equals decides.
     */
    static boolean compareKey(Object key1, Object key2) {
        if (key1 == null) {
            return key2 == null;
        } else {
            return key1.equals(key2);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getProperties() {
        return properties;
    }

    public void setProperties(Object properties) {
        this.properties = properties;
    }

    public Object getAttributes() {
        return attributes;
    }

    public void setAttributes(Object attributes) {
        this.attributes = attributes;
    }

    public Object getCondition() {
        return condition;
    }

    public void setCondition(Object condition) {
        this.condition = condition;
    }

    public PatternRoute getRoute() {
        return route;
    }

    public void setRoute(PatternRoute route) {
        this.route = route;
    }

    public ChildrenIndexSameParent getChildren() {
        return children;
    }

    public void setChildren(ChildrenIndexSameParent children) {
        this.children = children;
    }

    public List<String> getDepends() {
        return depends;
    }

    public void setDepends(List<String> depends) {
        this.depends = depends;
    }
}
