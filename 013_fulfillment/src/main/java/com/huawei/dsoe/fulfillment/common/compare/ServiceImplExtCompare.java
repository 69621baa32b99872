/*
 * Compares two ServiceImplExt snapshots and sorts their node IDs into delete, insert and modify
 * lists, keyed by the CompareConstant names. compare handles a null or empty node map first.
 * Otherwise it uses set subtraction and intersection on the node-ID keys. IDs present in both go
 * through getModify, which diffs each node's properties as JSON trees and ignores changes whose
 * paths all match the exclude patterns in the node's resource ActionDesc. Those excludes are
 * looked up from the second argument's node infos only. A failed ActionDesc lookup is logged and
 * treated as having no excludes.
 */
package com.huawei.dsoe.fulfillment.common.compare;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.fulfillment.common.constant.CompareConstant;
import com.huawei.dsoe.fulfillment.common.json.JsonNodeUtil;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceImplExtCompare {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceImplExtCompare.class);
    /**
     * Capacity hint for each node's set of changed property paths; it does not cap how many paths
     * can be collected.
     */
    private static final int SIZE = 8;

    /**
     * The result always holds all three keys. Defaults are immutable empty lists, so callers must
     * not add to them. Example: first has nodes {a,b} and second has {b,c}; the result is delete
     * [a], insert [c], and modify [b] if b has a change outside its excludes.
     */
    public Map<String, List<String>> compare(ServiceImplExt first, ServiceImplExt second) {
        Map<String, List<String>> result = new HashMap<>();
        result.put(CompareConstant.MODIFY, Collections.emptyList());
        result.put(CompareConstant.INSERT, Collections.emptyList());
        result.put(CompareConstant.DELETE, Collections.emptyList());
        // With no usable first side, every node of second counts as inserted; when both sides are
        // empty, all three lists stay empty.
        if (Objects.isNull(first) || MapUtils.isEmpty(first.getNodes())) {
            if (Objects.nonNull(second) && !MapUtils.isEmpty(second.getNodes())) {
                result.put(CompareConstant.INSERT, new ArrayList<>(second.getNodes().keySet()));
            }
            return result;
        }

        // First has nodes but second has none, so every first node counts as deleted.
        if (Objects.isNull(second) || MapUtils.isEmpty(second.getNodes())) {
            result.put(CompareConstant.DELETE, new ArrayList<>(first.getNodes().keySet()));
            return result;
        }
        Map<String, NodeInstance> firstNodes = first.getNodes();
        Map<String, NodeInstance> secondNodes = second.getNodes();
        Set<String> firstNodesID = firstNodes.keySet();
        Set<String> secondNodesID = secondNodes.keySet();
        List<String> del = new ArrayList<>(CollectionUtils.subtract(firstNodesID, secondNodesID));
        result.put(CompareConstant.DELETE, del);
        List<String> insert = new ArrayList<>(CollectionUtils.subtract(secondNodesID, firstNodesID));
        result.put(CompareConstant.INSERT, insert);
        List<String> commonIds = new ArrayList<>(CollectionUtils.intersection(firstNodesID, secondNodesID));
        // Node info comes from the second snapshot only, so resource package and type are read
        // from that side.
        List<String> modify = this.getModify(firstNodes, secondNodes, commonIds, second.getNodeInfos());
        result.put(CompareConstant.MODIFY, modify);
        return result;
    }

    /**
     * Each ID in commonNodeIds must be a key of both maps, or pre or cur is null and getProperties
     * fails; compare guarantees this by passing the intersection.
     */
    private List<String> getModify(Map<String, NodeInstance> firstNodes, Map<String, NodeInstance> secondNodes, List<String> commonNodeIds, Map<String, Map<String, Object>> nodesInfo) {
        Iterator<String> nodesIdIter = commonNodeIds.iterator();
        // The bean is fetched from the Spring context once per call rather than once per node, so
        // a running context is required.
        JsonNodeUtil jsonNodeUtil = SpringContextUtil.getBean(JsonNodeUtil.class);
        List<String> modify = new ArrayList<>();
        while(nodesIdIter.hasNext()) {
            String tempId = nodesIdIter.next();
            NodeInstance pre = firstNodes.get(tempId);
            NodeInstance cur = secondNodes.get(tempId);
            JsonNode prePropertiesJson = JsonUtil.getMapperWithNull().convertValue(pre.getProperties(), JsonNode.class);
            JsonNode curPropertiesJson = JsonUtil.getMapperWithNull().convertValue(cur.getProperties(), JsonNode.class);
            Set<String> change = Sets.newHashSetWithExpectedSize(SIZE);
            // Fills change with the paths of differing properties, starting from an empty prefix;
            // these paths are what matchProperty tests against the exclude patterns.
            jsonNodeUtil.calcDeepChangedPros("", change, prePropertiesJson, curPropertiesJson);
            // Missing nodesInfo, or no entry for this ID, gives null excludes, and then any change
            // marks the node modified.
            Map<String, Object> nodeInfo = Objects.isNull(nodesInfo) ? null : nodesInfo.get(tempId);
            List<String> actionDescExcludes = this.getActionDescExcludes(nodeInfo);
            boolean diffFlag = !CollectionUtil.isEmpty(change) && this.isEmptyDelExcludes(change, actionDescExcludes);
            if (diffFlag) {
                modify.add(tempId);
            }
        }

        return modify;
    }

    /**
     * Returns null when node info is absent, resource_package or resource_type is blank, no
     * ActionDesc exists, or the lookup throws ServiceException; callers treat null as no excludes.
     */
    private List<String> getActionDescExcludes(Map<String, Object> nodeInfo) {
        if (Objects.isNull(nodeInfo)) {
            return null;
        } else {
            String packageName = (String)CastUtil.castModel(nodeInfo.get("resource_package"));
            String resourceName = (String)CastUtil.castModel(nodeInfo.get("resource_type"));
            if (!StringUtils.isBlank(packageName) && !StringUtils.isBlank(resourceName)) {
                try {
                    ActionDesc actionDesc = ResourceUtil.getActionDesc(packageName, resourceName);
                    return actionDesc == null ? null : actionDesc.getExcludes();
                } catch (ServiceException e) {
                    String msg = "Get " + packageName + ":" + resourceName + " ActionDesc fail!";
                    LOGGER.error(msg, e);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * True when at least one change survives the excludes; with null excludes it is simply whether
     * changes is non-empty.
     */
    private boolean isEmptyDelExcludes(Set<String> changes, List<String> actionDescExcludes) {
        if (actionDescExcludes != null) {
            List<String> changeList = Lists.newArrayList(changes);
            return this.hasNotInExcludes(changeList, actionDescExcludes);
        } else {
            return !CollectionUtil.isEmpty(changes);
        }
    }

    /**
     * Returns true at the first change that matches no pattern, and false once every change
     * matched. Example: excludes ["status","meta.*"] with changes {meta.tag,status} gives false;
     * adding "name" gives true.
     */
    private boolean hasNotInExcludes(List<String> changes, List<String> excludes) {
        if (CollectionUtil.isEmpty(changes)) {
            return false;
        } else if (CollectionUtil.isEmpty(excludes)) {
            return true;
        } else {
            Iterator<String> iterator = changes.iterator();

            String property;
            boolean matchFlag;
            // The inner loop stops at the first matching pattern; the outer loop keeps going only
            // while each property matched something.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                property = iterator.next();
                matchFlag = false;

                int i;
                for(i = 0; i < excludes.size() && !matchFlag; ++i) {
                    matchFlag = this.matchProperty(excludes.get(i), property);
                }
            } while(matchFlag);

            return true;
        }
    }

    /**
     * A pattern ending in ".*" loses only its "*", so "a.b.*" becomes the prefix "a.b.". That
     * prefix is tested against property plus ".", so it matches "a.b" and "a.b.c" but not "a.bc".
     * Any other pattern needs exact equality.
     */
    private boolean matchProperty(String expectedProperty, String property) {
        String startStr;
        if (StringUtils.endsWith(expectedProperty, ".*")) {
            startStr = StringUtils.substring(expectedProperty, 0, expectedProperty.length() - 1);
            return StringUtils.startsWith(property + ".", startStr);
        } else {
            return StringUtils.equals(property, expectedProperty);
        }
    }
}
