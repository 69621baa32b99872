/*
 * Decides whether service instance data has drifted, at three levels: whole implementations, a set
 * of changed nodes, and ServiceInfo properties. Every node comparison goes through
 * compareNodeProperties. It returns early on equality, on an empty patch and on an "ignore"
 * compare policy. Otherwise it compares the properties with a schema-driven ServiceImplComparator,
 * and on a match the node type's Groovy compare policy can still overrule the result. Mismatches
 * are logged with privacy-processed property dumps from the helper base class.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.fulfillment.api.delegate.FulfillmentUtilAPI;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 服务实例比较相关的接口
 *
 */
@Service
public class ServiceImplChecker extends ServiceImplCheckerHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceImplChecker.class);

    @Autowired
    private FulfillmentUtilAPI fulfillmentUtilAPI;

    /**
     * 比较两个node的数据不同
     *
     * @param oldNode 比较节点
     * @param newNode 被比较节点
     * @param patchMode 部分比较
     * @return true - 节点相同
     */
    public boolean compareNodeProperties(NodeInstance oldNode, NodeInstance newNode, boolean patchMode)
        throws ServiceException {
        // Covers the case where both nodes are null, so later steps can rely on at least one node
        // being present.
        if (Objects.equals(oldNode, newNode)) {
            return true;
        }
        // In patch mode a new node with null or empty properties means nothing was changed, so it
        // counts as matching.
        if (patchMode && isEmpty(newNode)) {
            return true;
        }
        // The type is taken from the old node when there is one, otherwise from the new node.
        NodeType nodeType = SchemaHelper.getInstance().getNodeType(Objects.nonNull(oldNode) ? oldNode : newNode);
        String comparePolicy = getComparePolicy(nodeType);
        if (isIgnore(comparePolicy)) {
            return true;
        }
        // Reached only when the policy is not "ignore"; a node missing on one side then counts as
        // a difference.
        if (checkNodeInvalid(oldNode, newNode)) {
            return false;
        }
        Map<String, Object> oldProps = getNodeProperties(oldNode);
        Map<String, Object> newProps = getNodeProperties(newNode);
        SchemaNode schemaNode = SchemaHelper.getInstance().getSchemaNode(nodeType);
        // The new properties are the source, so in patch mode they act as the patch checked
        // against the old ones; a fresh comparator is built per call because it holds
        // per-comparison state.
        boolean match = ServiceImplComparator.build().setPatchMode(patchMode)
            .compare(newProps, oldProps, schemaNode);
        if (!match) {
            // oldNode is non-null here because checkNodeInvalid returned false.
            LOGGER.warn("<<SYNC>> compare different oldNode:{},{}.", oldNode.getPackageName(), oldNode.getType());
            return false;
        }
        // A compare policy runs only after the schema comparison matched, so it can turn a match
        // into a difference but never the reverse.
        if (StringUtils.isNotBlank(comparePolicy) && !isIgnore(comparePolicy)) {
            Map<String, Object> actualProps = getActualProps(oldProps, newProps, schemaNode, patchMode);
            return executeComparePolicy(oldProps, actualProps, comparePolicy, nodeType);
        }
        return true;
    }

    private Map<String, Object> getActualProps(Map<String, Object> oldProps, Map<String, Object> newProps,
        SchemaNode schemaNode, boolean pathMode) {
        // Full mode: the new properties are the complete state the script checks.
        if (!pathMode) {
            return newProps;
        }
        // Patch mode: the script sees the old properties with the new ones merged in by mergeMap,
        // built on DeepCopyOperator's copy rather than on oldProps itself.
        Map<String, Object> actualProps = DeepCopyOperator.deepCopy(oldProps);
        fulfillmentUtilAPI.mergeMap(newProps, actualProps, schemaNode, false);
        return actualProps;
    }

    /**
     * 比较两个实例的全部节点
     *
     * @param currImpl 当前实例数据
     * @param actualImpl 实际实例数据
     * @param all 是否比较全部节点，false时遇到第一个不同节点即返回
     * @return 不同的节点ID集合，一个实例为空时含空字符串
     */
    public Set<String> checkConsistState(ServiceImplementation currImpl, ServiceImplementation actualImpl,
        boolean all) throws ServiceException {
        Set<String> changeNodes = new HashSet<>();
        // Both sides empty (null or no nodes) counts as consistent, and the result is an empty
        // set.
        if (isEmpty(currImpl) && isEmpty(actualImpl)) {
            LOGGER.warn("<<SYNC>> sync returned, {} : {}", "true", "impl is both empty");
            return changeNodes;
        }
        if (isEmpty(currImpl) || isEmpty(actualImpl)) {
            LOGGER.warn("<<SYNC>> sync returned, {} : {}", "false", "one impl is empty");
            // The empty string marks that one side is empty, since there is no node ID to report.
            changeNodes.add("");
            return changeNodes;
        }
        // The union of node IDs makes nodes present on only one side get compared too; they are
        // reported as different unless their compare policy is "ignore".
        Set<String> keySet = new HashSet<>();
        keySet.addAll(currImpl.getNodes().keySet());
        keySet.addAll(actualImpl.getNodes().keySet());
        for (String nodeId : keySet) {
            NodeInstance currNode = currImpl.getNodeInstance(nodeId);
            NodeInstance actualNode = actualImpl.getNodeInstance(nodeId);
            // Full (non-patch) comparison, with the current node as old and the actual node as
            // new.
            if (!compareNodeProperties(currNode, actualNode, false)) {
                LOGGER.warn("<<SYNC>> compare different : {}", nodeId);
                logDiffProps(currNode, true);
                logDiffProps(actualNode, false);
                changeNodes.add(nodeId);
                // With all false only the first differing node is returned, and HashSet iteration
                // order decides which node that is.
                if (!all) {
                    return changeNodes;
                }
            }
        }
        LOGGER.warn("<<SYNC>> compare finished");
        return changeNodes;
    }

    /**
     * 比较两个实例的数据，用于数据面变更时
     *
     * @param currImpl 当前实例数据
     * @param changedNodes 变更集合
     * @return true - 实例相同
     */
    public boolean checkConsistState(ServiceImplementation currImpl, Map<String, NodeInstance> changedNodes)
        throws ServiceException {
        // No current data or no changes leaves nothing to contradict, so the result is true.
        if (isEmpty(currImpl) || (MapUtils.isEmpty(changedNodes))) {
            return true;
        }
        for (Map.Entry<String, NodeInstance> entry : changedNodes.entrySet()) {
            NodeInstance actualNode = entry.getValue();
            NodeInstance currNode = currImpl.getNodeInstance(entry.getKey());
            // Changed nodes absent from the current implementation are skipped, not counted as
            // differences.
            if (currNode == null) {
                LOGGER.warn("<<SYNC>><MSG> node not exist : {}", entry.getKey());
                continue;
            }
            // Patch mode: only properties present in the changed node are checked against the
            // current node.
            if (!compareNodeProperties(currNode, actualNode, true)) {
                LOGGER.warn("<<SYNC>><MSG> compare different : {}", entry.getKey());
                logDiffProps(currNode, true);
                logDiffProps(actualNode, false);
                return false;
            }
        }
        return true;
    }

    /**
     * 比较ServiceInfo数据
     *
     * @param serviceInfo 当前数据
     * @param preServiceIno 历史数据
     * @return 历史数据和当前数据相同
     */
    public boolean checkConsistState(ServiceInfo serviceInfo, ServiceInfo preServiceIno) throws ServiceException {
        if (Objects.equals(serviceInfo, preServiceIno)) {
            return true;
        }
        Map<String, Object> props = getProps(serviceInfo);
        Map<String, Object> preProps = getProps(preServiceIno);
        // Two null or empty property maps count as equal even when the ServiceInfo objects differ
        // elsewhere.
        if (Objects.equals(props, preProps) || ((MapUtils.isEmpty(props)) && (MapUtils.isEmpty(preProps)))) {
            return true;
        }
        // Compared without a schema, with the current properties as source and the history as
        // target.
        return ServiceImplComparator.build().compare(props, preProps, null);
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }
}
