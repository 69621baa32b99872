/*
 * Turns a workflow instance into a directed graph of task nodes for one task graph id. trans walks
 * each step group, builds one node per step instance from the service's node instance plus the
 * step inputs, and records each group's onSuccess and onFailure lists. Once all nodes exist, it
 * adds edges from each step to the steps those lists name. Then, for each graph node, it attaches
 * chains of parent and child nodes taken from the service's child-to-father mapping. Those
 * relatives are newly built nodes outside the graph, linked only through parent and child
 * references.
 */
package com.huawei.dsoe.fulfillment.impl.helper;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.task.WorkflowTaskNode;
import com.huawei.dsoe.fulfillment.common.template.ResourceVersionUtil;
import com.huawei.dsoe.fulfillment.common.template.TemplateMetaUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.plan.utils.MappingChildToFather;
import com.huawei.dsoe.workflow.StepInstance;
import com.huawei.dsoe.workflow.StepInstanceGroup;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.util.CollectionUtils;

/**
 * 依据workflow信息构建资源包节点之间的依赖关系
 *
 */
public class WorkflowGraphTransfer {
    /**
     * Copied into every built node as its task graph id.
     */
    private final String taskId;

    private final WorkflowInstance workflowInstance;

    /**
     * Source of node instances by id and of the child-to-father mapping used for relatives.
     */
    private final ServiceImplExt serviceImpl;

    public MutableGraph<TaskNode> trans() throws ServiceException {
        // Self loops are refused, so Guava's putEdge throws if a step names itself in its own
        // onSuccess or onFailure list.
        MutableGraph<TaskNode> taskGraph = GraphBuilder.directed().allowsSelfLoops(false).build();
        //temp map,step节点依赖的步骤转map,在构建task node阶段转换为依赖的task node
        Map<String, Pair<List<String>, List<String>>> dependencyMap = new HashMap<>();
        //temp map,map stepid to tasknode
        Map<String, TaskNode> stepNodeMap = new HashMap<>();
        if (workflowInstance != null && workflowInstance.getSteps() != null) {
            for (Map.Entry<String, StepInstanceGroup> step : workflowInstance.getSteps().entrySet()) {
                for (TaskNode node : getNode(step.getValue())) {
                    taskGraph.addNode(node);
                    // Keyed by step group id, so when a group holds several step instances the map
                    // keeps the last node and every edge for that group attaches to it.
                    stepNodeMap.put(step.getKey(), node);
                    List<String> successList = step.getValue().getOnSuccess();
                    List<String> failureList = step.getValue().getOnFailure();
                    // A group with no success list records no dependencies at all, even if it has
                    // a failure list.
                    if (successList != null) {
                        dependencyMap.put(step.getKey(), new ImmutablePair<>(successList, failureList));
                    }
                }
            }
        }

        //设置dependencyMap的边
        for (Map.Entry<String, Pair<List<String>, List<String>>> entry : dependencyMap.entrySet()) {
            Pair<List<String>, List<String>> value = entry.getValue();
            // Success targets get the failure flag false and failure targets get true; a node
            // named in several lists keeps the flag from the last setEdge call that reached it.
            setEdge(taskGraph, stepNodeMap, value.getKey(), entry.getKey(), false);
            setEdge(taskGraph, stepNodeMap, value.getValue(), entry.getKey(), true);
        }
        // Built once here and queried by both walks for every graph node.
        MappingChildToFather newMapping = new MappingChildToFather(serviceImpl);
        for (TaskNode taskNode : taskGraph.nodes()) {
            buildTaskNodeParent(taskNode, newMapping);
            buildTaskNodeChildren(taskNode, newMapping);
        }
        return taskGraph;
    }

    /**
     * Depth-first walk down from taskNode with an explicit stack: each child id becomes a fresh
     * node without a step, is linked both ways to its parent, and is pushed so its own children
     * are added in turn. Children whose built node has no id are skipped.
     */
    private void buildTaskNodeChildren(TaskNode taskNode, MappingChildToFather newMapping)
            throws ServiceException {
        Stack<TaskNode> taskNodeStack = new Stack<>();
        taskNodeStack.push(taskNode);
        while (!taskNodeStack.isEmpty()) {
            TaskNode curTaskNode = taskNodeStack.pop();
            Set<String> childrenIds = newMapping.getChildren(curTaskNode.getNodeId());
            if (CollectionUtils.isEmpty(childrenIds)) {
                continue;
            }
            for (String childrenId : childrenIds) {
                WorkflowTaskNode childNode = buildWorkflowTaskNode(childrenId, null);
                if (StringUtils.isNotEmpty(childNode.getNodeId())) {
                    taskNodeStack.push(childNode);
                    curTaskNode.addChild(childNode);
                    childNode.setParent(curTaskNode);
                }
            }
        }
    }

    /**
     * Walks up the father chain: each father id becomes a fresh node without a step, is linked
     * both ways and is pushed so its own father is looked up next. The walk ends at the first
     * father whose built node has no id; for a chain A over B over C, starting at C it builds B,
     * then A, then stops.
     */
    private void buildTaskNodeParent(TaskNode taskNode, MappingChildToFather newMapping) throws ServiceException {
        Stack<TaskNode> taskNodeStack = new Stack<>();
        taskNodeStack.push(taskNode);
        while (!taskNodeStack.isEmpty()) {
            TaskNode curTaskNode = taskNodeStack.pop();
            String parentId = newMapping.getFather(curTaskNode.getNodeId());
            WorkflowTaskNode parentNode = buildWorkflowTaskNode(parentId, null);
            if (StringUtils.isNotEmpty(parentNode.getNodeId())) {
                taskNodeStack.push(parentNode);
                parentNode.addChild(curTaskNode);
                curTaskNode.setParent(parentNode);
            }
        }
    }

    //设置依赖的节点
    private void setEdge(MutableGraph<TaskNode> taskGraph,
        Map<String, TaskNode> stepNodeMap, List<String> dependList, String key, boolean useByFailure) {
        // Adds an edge from the step named key to each step it lists and sets the failure flag on
        // each target; a null list adds nothing.
        if (dependList != null) {
            for (String item : dependList) {
                taskGraph.putEdge(stepNodeMap.get(key), stepNodeMap.get(item));
                ((WorkflowTaskNode) stepNodeMap.get(item)).setUseByFailure(useByFailure);
            }
        }
    }

    //将StepInstance转成nodeList
    private List<TaskNode> getNode(StepInstanceGroup stepGrp) throws ServiceException {
        // One node per step instance, in the group's order; every node gets the group's
        // activities.
        List<TaskNode> nodeList = new ArrayList<>(stepGrp.getStepInstances().size());
        for (StepInstance step: stepGrp.getStepInstances()) {
            //包含TargetNode的所有信息
            TaskNode taskNode = getTaskNode(stepGrp, step);
            nodeList.add(taskNode);
        }
        return nodeList;
    }

    /**
     * Properties come from the node instance first and step inputs are added after, so an input
     * overrides a property of the same key: property size=1 with input size=2 gives size=2.
     */
    private TaskNode getTaskNode(StepInstanceGroup stepGrp, StepInstance step) throws ServiceException {
        WorkflowTaskNode node = buildWorkflowTaskNode(step.getTargetNodeId(), step);
        //步骤的输入参数
        if (null != step.getInputs()) {
            node.getPropertyMap().putAll(CastUtil.castMap(step.getInputs()));
        }
        if (null != stepGrp.getActivities()) {
            node.setActivities(stepGrp.getActivities());
        }
        return node;
    }

    /**
     * With a null step this builds a relative node for the parent and child walks. An id with no
     * node instance gets a default ToscaNode and an empty property map, never a null node.
     */
    private WorkflowTaskNode buildWorkflowTaskNode(String targetNodeId, StepInstance step) throws ServiceException {
        //拓扑模板节点信息
        NodeInstance targetNode = serviceImpl.getNodeInstance(targetNodeId);

        // 节点的属性
        Map<String, Object> propertyMap = new HashMap<>();
        ToscaNode toscaNode;
        if (targetNode != null) {
            toscaNode = initWorkflowToscaNode(targetNodeId, targetNode);

            //资源属性
            if (null != targetNode.getProperties()) {
                propertyMap.putAll(CastUtil.castMap(targetNode.getProperties()));
            }
        } else {
            toscaNode = new ToscaNode();
        }
        WorkflowTaskNode node = new WorkflowTaskNode(toscaNode, step);
        node.setTaskGraphId(taskId);
        node.setPropertyMap(propertyMap);
        return node;
    }

    /**
     * Copies id, type and package from the instance, then reads resource_allocate from the package
     * metadata with Boolean.parseBoolean, so "TRUE" gives true, "yes" gives false and a missing
     * value leaves the default. Resource name and package are set only when type, version and
     * package are all non-empty in the mapping; the package is stored as its name joined with the
     * version returned by getMaxVersionAndLoadResource.
     */
    private ToscaNode initWorkflowToscaNode(String nodeId, NodeInstance nodeInstance)
            throws ServiceException {
        // 初始化
        ToscaNode simpleToscaNode = new ToscaNode();
        String nodeType = nodeInstance.getType();
        String packageName = nodeInstance.getPackageName();
        simpleToscaNode.setNodeId(nodeId);
        simpleToscaNode.setNodeType(nodeType);
        simpleToscaNode.setPackageName(packageName);

        Map<String, String> metaMap = TemplateMetaUtil.getResourceMeta(packageName,nodeType);
        // resourceAllocate
        if (!CollectionUtils.isEmpty(metaMap)) {
            String resourceAllocate = metaMap.get("resource_allocate");
            if (StringUtils.isNotEmpty(resourceAllocate)) {
                simpleToscaNode.setResourceAllocate(Boolean.parseBoolean(resourceAllocate));
            }
        }

        Map<String, String> resourceInfoMap = TemplateMetaUtil.getResourceMapping(packageName,nodeInstance);
        if (MapUtils.isNotEmpty(resourceInfoMap)) {
            String resourceName = resourceInfoMap.get("resource_type");
            String resourceVersion = resourceInfoMap.get("resource_version");
            String resourcePackage = resourceInfoMap.get("resource_package");
            if (StringUtils.isNotEmpty(resourceName)
                    && StringUtils.isNotEmpty(resourceVersion)
                    && StringUtils.isNotEmpty(resourcePackage)) {
                simpleToscaNode.setResourceName(resourceName);
                String maxVersion = ResourceVersionUtil.getMaxVersionAndLoadResource(resourcePackage, resourceVersion);
                simpleToscaNode.setResourcePackage(
                        NameAndVerUtil.joinNameAndVersion(resourcePackage, maxVersion));
            }
        }
        return simpleToscaNode;
    }

    public WorkflowGraphTransfer(String taskId, WorkflowInstance workflowInstance, ServiceImplExt serviceImpl) {
        this.taskId = taskId;
        this.workflowInstance = workflowInstance;
        this.serviceImpl = serviceImpl;
    }
}
