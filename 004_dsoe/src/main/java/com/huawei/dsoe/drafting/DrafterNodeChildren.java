/*
 * Holds a parent node's drafted children grouped by nickname, each nickname mapped to a
 * DrafterNodeGroup that is either a singleton or a list. Once the groups are put, the owner can
 * stamp the package name, evaluate each created child's input properties, and build the
 * ChildrenIndexSameParent index. The lookup methods resolve nicknames from scripts. A nickname in
 * the map yields its children, skipping any whose condition is false. A nickname listed in
 * definedNickname but absent from the map yields an empty list or null. Any other nickname throws
 * ExceptionWithJsonPath. The route lookup matches children to route nodes by reference identity.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.ChildrenIndexSameParent;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Store new children nodes, manage the nickname-nodes map
 */
class DrafterNodeChildren {
    private static final String TARGET_NOT_FOUND = "can't find target node %s";
    private static final String TARGET_NOT_DEFINED = "node %s is not defined";
    /**
     * Nickname to group; as a HashMap its iteration order, and so the order seen by
     * genChildrenIndex, toList and toMap, is unspecified.
     */
    private final Map<String, DrafterNodeGroup> nameToChildren = new HashMap<>();
    /**
     * Nicknames that may legitimately have no group; while this is null every nickname missing
     * from the map throws in getAllInstance, getInstance and getInstanceByKey.
     */
    private Collection<String> definedNickname;

    void setDefinedNickname(Collection<String> definedNickname) {
        this.definedNickname = definedNickname;
    }

    void put(String nickname, DrafterNodeGroup nodeGroup) {
        // A second put with the same nickname replaces the earlier group.
        nameToChildren.put(nickname, nodeGroup);
    }

    void setPackageNameToChildren(String packageName) {
        // Every child gets the package name, including children whose condition is false.
        for (DrafterNodeGroup nicknameChildren : nameToChildren.values()) {
            for (DrafterNodeData child : nicknameChildren) {
                child.setPackageName(packageName);
            }
        }
    }

    /**
     * coercing properties-data of children.
     * @throws ScriptExecuteException script exec error
     */
    void coerceProperties() throws ScriptExecuteException {
        for (Map.Entry<String, DrafterNodeGroup> nicknameChildren : nameToChildren.entrySet()) {
            for (DrafterNodeData child : nicknameChildren.getValue()) {
                // Only a condition equal to Boolean false skips a child, so such children keep
                // their unevaluated inputProperties.
                if (!child.notNeedCreate()) {
                    // Points the child's locator at "properties" before its script runs.
                    child.resetLocator("properties");
                    // The child serves as both context arguments, and the evaluated result
                    // replaces the raw value.
                    Object inputProperties = FuncExecutor.execFromRoot(child, child, child.inputProperties);
                    child.inputProperties = inputProperties;
                }
            }
        }
    }

    /**
     * generate index of children.
     * @return index of children (model of service)
     */
    ChildrenIndexSameParent genChildrenIndex() {
        ChildrenIndexSameParent childrenSameParent = new ChildrenIndexSameParent();
        for (Map.Entry<String, DrafterNodeGroup> entry : nameToChildren.entrySet()) {
            // Non-null only for singleton groups holding exactly one node; every other group takes
            // the list branch.
            DrafterNodeData singleChild = entry.getValue().getSingleNode();
            if (singleChild != null) {
                // A singleton child with a false condition gets no entry at all, whereas a list
                // group always gets one, possibly with an empty list.
                if (!singleChild.notNeedCreate()) {
                    ChildrenIndexSameDna childrenSameDna =
                            new ChildrenIndexSameDna(singleChild.getNodeId(), singleChild.getPrimaryKey());
                    childrenSameParent.put(entry.getKey(), childrenSameDna);
                }
            } else {
                List<ChildIndex> idxList = new ArrayList<>();
                // For example, a group of three children where the second has a false condition
                // yields two ChildIndex entries, for the first and the third.
                for (DrafterNodeData child : entry.getValue()) {
                    if (!child.notNeedCreate()) {
                        ChildIndex idx = new ChildIndex();
                        idx.setNumber(child.getNodeId());
                        idx.setPrimaryKey(child.getPrimaryKey());
                        // The route index is recorded only for children created for a route node.
                        if (child.getRouteNode() != null) {
                            idx.setRouteNode(child.getRouteNode().getArrayIndex());
                        }
                        idxList.add(idx);
                    }
                }
                ChildrenIndexSameDna childrenSameDna = new ChildrenIndexSameDna(idxList);
                childrenSameParent.put(entry.getKey(), childrenSameDna);
            }
        }
        return childrenSameParent;
    }

    /**
     * get all children instance with same nickname.
     * @param nickname child nickname
     * @return instances in the group with same nickname
     * @throws ExceptionWithJsonPath err
     */
    List<DrafterNode> getAllInstance(String nickname) throws ExceptionWithJsonPath {
        List<DrafterNode> ret = new ArrayList<>();
        // The group is read as a plain List, since DrafterNodeGroup extends ArrayList.
        List<DrafterNode> children = nameToChildren.get(nickname);
        if (children != null) {
            for (DrafterNode child : children) {
                if (!child.notNeedCreate()) {
                    ret.add(child);
                }
            }
        } else if (definedNickname == null || !definedNickname.contains(nickname)) {
            // Reached only when the nickname is neither in the map nor declared; a declared but
            // absent nickname returns the empty list.
            throw new ExceptionWithJsonPath(String.format(TARGET_NOT_DEFINED, nickname));
        }
        return ret;
    }

    /**
     * get a single instance.
     * @param nickname child nickname
     * @param self call himself, "SELF" as nickname
     * @return child instance
     * @throws ExceptionWithJsonPath err
     */
    DrafterNode getInstance(String nickname, DrafterNode self) throws ExceptionWithJsonPath {
        // "PARENT" and "SELF" are checked before the map, so children with those nicknames cannot
        // be reached here.
        if ("PARENT".equals(nickname)) {
            return self.getParentIfChild();
        } else if ("SELF".equals(nickname)) {
            return self;
        }

        DrafterNodeGroup children = nameToChildren.get(nickname);
        if (children != null) {
            // A list group needs a primary key to pick one child, so it is refused here;
            // getInstanceByKey enforces the opposite rule.
            if (children.isSingleton()) {
                DrafterNode found = children.getSingleNode();
                // A child with a false condition is reported as null, the same result as a
                // declared but absent nickname.
                return found.notNeedCreate() ? null : found;
            } else {
                throw new ExceptionWithJsonPath("parameter primary_key is required");
            }
        } else if (definedNickname != null && definedNickname.contains(nickname)) {
            return null;
        } else {
            throw new ExceptionWithJsonPath(String.format(TARGET_NOT_DEFINED, nickname));
        }
    }

    /**
     * get an instance with primary key.
     * @param nickname child nickname
     * @param pk primary key
     * @return found instance
     * @throws ExceptionWithJsonPath err
     */
    DrafterNode getInstanceByKey(String nickname, Object pk) throws ExceptionWithJsonPath {
        DrafterNodeGroup children = nameToChildren.get(nickname);
        if (children != null) {
            if (children.isSingleton()) {
                throw new ExceptionWithJsonPath("parameter primary_key should be removed");
            } else {
                for (DrafterNode child : children) {
                    // Objects.equals means a null pk matches a child whose key is null, and an
                    // Integer 1 does not match a Long 1; the first match wins.
                    if (Objects.equals(pk, child.getPrimaryKey())) {
                        // A matching child with a false condition returns null instead of
                        // continuing the search.
                        return child.notNeedCreate() ? null : child;
                    }
                }
                // No child carries the key.
                throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "can not find target with key %s", pk));
            }
        } else if (definedNickname != null && definedNickname.contains(nickname)) {
            return null;
        } else {
            throw new ExceptionWithJsonPath(String.format(TARGET_NOT_DEFINED, nickname));
        }
    }

    /**
     * deal with route-pattern expr.
     * @param pattern pattern expr
     * @param nickname nickname
     * @param self self
     * @return DrafterNodeGroup with same nickname
     * @throws ExceptionWithJsonPath err
     */
    DrafterNodeGroup routeGetInstance(String pattern,
                                      String nickname,
                                      DrafterNode self) throws ExceptionWithJsonPath {
        DrafterNodeGroup children = nameToChildren.get(nickname);
        // Unlike the other lookups, declared nicknames get no exemption here; an absent group
        // always throws.
        if (children == null) {
            throw new ExceptionWithJsonPath(String.format(TARGET_NOT_FOUND, nickname));
        } else if (children.isSingleton()) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                    "target node %s is not created by route pattern", nickname));
        }
        // The pattern is resolved relative to the caller's own route node.
        PatternRouteSeekResult seekResult = SeekRouteByPattern.seekRouteNode(self.getRouteNode(), pattern);
        if (seekResult == null) {
            throw new ExceptionWithJsonPath("can't find target route node");
        }
        if (seekResult.isSingleton()) {
            // The child is found by comparing route node references, and the hit is wrapped as a
            // singleton group.
            PatternRouteNodeDrafting targetRoute = seekResult.getSingleNode();
            for (DrafterNode child : children) {
                if (child.getRouteNode() == targetRoute) {
                    return new DrafterNodeGroup(child);
                }
            }
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                    "can't find target node %s created by route pattern", nickname));
        } else {
            // A multi-node result gives a non-singleton group ordered by seek result, then by
            // group order; it may be empty without error.
            DrafterNodeGroup dng = new DrafterNodeGroup();
            for (PatternRouteNodeDrafting dn : seekResult) {
                for (DrafterNode child : children) {
                    if (child.getRouteNode() == dn) {
                        dng.add(child);
                    }
                }
            }
            return dng;
        }
    }

    /**
     * Flattens every group, including children with false conditions.
     */
    List<DrafterNode> toList() {
        List<DrafterNode> temp = new ArrayList<>();
        for (DrafterNodeGroup entry : nameToChildren.values()) {
            temp.addAll(entry);
        }
        return temp;
    }

    Map<String, DrafterNode> toMap() {
        Map<String, DrafterNode> temp = new HashMap<>();
        for (DrafterNodeGroup entry : nameToChildren.values()) {
            for (DrafterNode eachNode : entry) {
                // Keyed by node id, so a repeated id keeps only the last node seen.
                temp.put(eachNode.getNodeId(), eachNode);
            }
        }
        return temp;
    }
}
