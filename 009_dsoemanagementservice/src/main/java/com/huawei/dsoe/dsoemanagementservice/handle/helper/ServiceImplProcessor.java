/*
 * Lazily created Spring service that deletes the nodes marked for removal from a service
 * implementation, for the recovery flow of the base processor. preProcess finds every node whose
 * properties map has patchOperation set to "op-delete" and passes each one to applyNodeOperation,
 * and postProcess does the same for a single pair. Removing a node also drops relations that point
 * at it, then removes its id from the depends list and child index of every remaining node. The
 * overrides give the base processor the recovery script names and this logger.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.ChildrenIndexSameParent;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.RelationshipInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy
public class ServiceImplProcessor extends ServiceImplBaseProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceImplProcessor.class);

    /**
     * Marked nodes are collected before any removal, so applyNodeOperation never changes the node
     * map while this loop walks it.
     */
    private void processDeletedNodes(ServiceImplementation actualImpl) {
        Set<Pair<String, NodeInstance>> delNodes = new HashSet<>();
        for (Map.Entry<String, NodeInstance> entry : actualImpl.getNodes().entrySet()) {
            if (isDeleteOperation(entry.getValue())) {
                delNodes.add(new ImmutablePair<>(entry.getKey(), entry.getValue()));
            }
        }
        delNodes.forEach(node -> {
            LOGGER.warn("node {}:{}:{} is deleted",
                node.getKey(), node.getValue().getPackageName(),node.getValue().getType());
            applyNodeOperation(node,actualImpl);
        });
    }

    void applyNodeOperation(final Pair<String, NodeInstance> pair, ServiceImplementation actualImpl){
        // Does nothing unless the pair's own node is marked "op-delete" and the implementation
        // still has nodes.
        if (!isDeleteOperation(pair.getValue()) || MapUtils.isEmpty(actualImpl.getNodes())) {
            return;
        }
        String nodeId = pair.getKey();
        LOGGER.warn("remove node {}", nodeId);
        actualImpl.getNodes().remove(nodeId);
        // Taken after the removal, so the deleted id is no longer among these ids.
        Set<String> nodeIDs = actualImpl.getNodes().keySet();

        List<RelationshipInstance> relations = actualImpl.getRelations();
        if (CollectionUtils.isNotEmpty(relations)) {
            // A relation goes when either end is the deleted node or an id that is no longer in
            // the node map, e.g. n1 to n2 is dropped when n2 is deleted.
            List<RelationshipInstance> removedList = relations.stream()
                .filter(rel -> notExist(rel.getSourceNodeId(), nodeId, nodeIDs)
                    || notExist(rel.getTargetNodeId(), nodeId, nodeIDs))
                .collect(Collectors.toList());
            relations.removeAll(removedList);
        }
        for (Map.Entry<String, NodeInstance> entry : actualImpl.getNodes().entrySet()) {
            NodeInstance node = entry.getValue();
            Optional.ofNullable(node.getDepends()).ifPresent(deps -> {
                // Removes through the iterator, so dangling dependency ids are dropped from the
                // node's own list in place.
                Iterator<String> iterator = deps.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (notExist(next, nodeId, nodeIDs)) {
                        iterator.remove();
                    }
                }
            });
            Optional.ofNullable(node.getChildren()).ifPresent(child -> removeChild(child, nodeId, nodeIDs));
        }

    }

    /**
     * True for the deleted id itself and for any id that is not among the remaining nodes.
     */
    private boolean notExist(String nodeId, String delNode, Set<String> nodeIDs) {
        return StringUtils.equals(nodeId, delNode) || !nodeIDs.contains(nodeId);
    }

    private void removeChild(ChildrenIndexSameParent children, String nodeId, Set<String> nodeIDs) {
        if (MapUtils.isEmpty(children)) {
            return;
        }
        // The keys are copied so that children.remove inside the loop does not change the set
        // being walked.
        Set<String> keys = new HashSet<>(children.keySet());
        keys.forEach(key -> {
            ChildrenIndexSameDna child = children.get(key);
            // A singleton entry is removed under its key; for a multi-node entry only the matching
            // indexes are removed from its list.
            if (child.isSingleton() && notExist(child.getSingleNode(), nodeId, nodeIDs)) {
                children.remove(key);
            } else if (CollectionUtils.isNotEmpty(child.getMultiNodes())) {
                Iterator<ChildIndex> iterator = child.getMultiNodes().iterator();
                while (iterator.hasNext()) {
                    ChildIndex childIndex = iterator.next();
                    if (notExist(childIndex.getNumber(), nodeId, nodeIDs)) {
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * True only when the properties are a Map whose patchOperation value is exactly "op-delete";
     * null nodes or properties give false.
     */
    private boolean isDeleteOperation(final NodeInstance nodeInstance) {
        return Optional.ofNullable(nodeInstance)
            .map(NodeInstance::getProperties)
            .filter(props -> Map.class.isAssignableFrom(props.getClass()))
            .map(CastUtil::castMap)
            .map(props -> "op-delete".equals(props.get("patchOperation")))
            .orElse(false);
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    @Override
    String getScriptName() {
        // Script and action names passed to the base processor to select recovery behaviour.
        return "recoveryPolicy";
    }

    @Override
    void preProcess(ServiceImplementation actualImpl) {
        processDeletedNodes(actualImpl);
    }

    @Override
    void postProcess(Pair<String, NodeInstance> pair, ServiceImplementation actualImpl) {
        applyNodeOperation(pair, actualImpl);
    }

    @Override
    String getScriptActionName() {
        return "recoverScriptAction";
    }
}
