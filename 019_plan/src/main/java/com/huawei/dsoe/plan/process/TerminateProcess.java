/*
 * Final step of building the change graph. It first gives each task its children from the old and
 * new implementations' parent–child mappings and sets relationChanged. It then computes each
 * task's UpdateFlag, recursing into attribute dependencies on demand, and can finally remove
 * hideable or ignored tasks from both changeGraph and nodeCache. Flags are computed for every task
 * before pruning, so a task that is later removed can still pass its attribute changes to the
 * tasks that depend on it.
 */
package com.huawei.dsoe.plan.process;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.model.UpdateFlag;
import com.huawei.dsoe.plan.utils.MappingChildToFather;
import com.huawei.dsoe.plan.utils.NodeAndRelation;
import com.huawei.dsoe.plan.utils.PlanCacheMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 流程最后环节，图的形成设置属性状态
 */
public class TerminateProcess {
    /**
     * Old-side children come from this implementation and are looked up by previous ids.
     */
    private final ServiceImplementation oldImpl;

    /**
     * New-side children come from this implementation and are looked up by current ids.
     */
    private final ServiceImplementation newImpl;

    private final PlanCacheMgr nodeCache;
    /**
     * Used by getToscaNode to resolve a task's node model, trying currGraph first and then
     * prevGraph.
     */
    private final NodeAndRelation prevGraph;
    private final NodeAndRelation currGraph;

    public TerminateProcess(ServiceImplementation oldImpl, ServiceImplementation newImpl,
        NodeAndRelation pGraph, NodeAndRelation cGraph, PlanCacheMgr nodeCache) {
        this.oldImpl = oldImpl;
        this.newImpl = newImpl;
        this.nodeCache = nodeCache;
        this.prevGraph = pGraph;
        this.currGraph = cGraph;
    }

    /**
     * 处理流程，首先初始化父子关系，然后计算UpdateFlag(变更属性)，最后按需裁剪可隐藏的节点
     *
     * @param changeGraph   变更拓扑图
     * @param hideUnChanged 是否裁剪可隐藏的节点
     * @return 处理后的变更拓扑图
     */
    public  MutableGraph<ToscaGraphNode> doProcess(MutableGraph<ToscaGraphNode> changeGraph,
                                                    boolean hideUnChanged) {
        initFatherAndSon(changeGraph);
        // A task may already be checked because of recursion from an earlier task; the checked
        // flag stops it from being computed twice.
        for (ToscaGraphNode toscaGraphNode : changeGraph.nodes()) {
            calcUpdateFlags(toscaGraphNode);
        }

        // hideUnChanged为false时，不需要进行裁剪
        if (hideUnChanged) {
            // Tasks are collected first and removed afterwards, so the set returned by
            // changeGraph.nodes() is not changed while it is being iterated.
            List<ToscaGraphNode> delNodes = new ArrayList<>();
            for (ToscaGraphNode gNode : changeGraph.nodes()) {
                // 根据NodeAction属性判断是否需要隐藏，需要隐藏时,在changeGraph中删除节点，并在nodeCache中删除缓存
                if (gNode.getAction().couldHide() || gNode.isIgnore()) {
                    delNodes.add(gNode);
                }
            }

            for (ToscaGraphNode delNode : delNodes) {
                // Guava's removeNode also drops all edges attached to the node; nodeCache is
                // cleared too, so later lookups no longer find the task.
                changeGraph.removeNode(delNode);
                nodeCache.removeNode(delNode);
            }
        }
        return changeGraph;
    }

    /**
     * 手动添加父子关系限制,初始化父节点和子节点变量
     */
    private void initFatherAndSon(MutableGraph<ToscaGraphNode> graph) {
        MappingChildToFather oldMapping = new MappingChildToFather(oldImpl);
        MappingChildToFather newMapping = new MappingChildToFather(newImpl);
        for (ToscaGraphNode gNode : graph.nodes()) {
            // BACKFILL tasks get no children and no relationChanged flag.
            if (gNode.getAction() == ToscaNodeAction.BACKFILL) {
                continue;
            }
            if (gNode.getCurrNodeId() != null) {
                Set<String> children = newMapping.getChildren(gNode.getCurrNodeId());
                // A task that has both a current and a previous id gets both child lists added.
                gNode.addChild(getGraphNodes(children, false));
            }
            if (gNode.getPreNodeId() != null) {
                Set<String> children = oldMapping.getChildren(gNode.getPreNodeId());
                gNode.addChild(getGraphNodes(children, true));
            }
            // The current id is used if present; relationChanged is true when the two mappings
            // return different child sets for that same id.
            String nodeId = gNode.getCurrNodeId() != null ? gNode.getCurrNodeId() : gNode.getPreNodeId();
            boolean relationChanged = !Objects.equals(oldMapping.getChildren(nodeId),
                newMapping.getChildren(nodeId));
            gNode.getUpdateFlag().setRelationChanged(relationChanged);
        }
    }

    private List<ToscaGraphNode> getGraphNodes(Set<String> ids, boolean isPre) {
        List<ToscaGraphNode> nodeList = new ArrayList<>();
        // Both null and empty ids give an empty list.
        if (CollectionUtils.isEmpty(ids)) {
            return nodeList;
        }
        for (String id : ids) {
            ToscaGraphNode node = isPre ? nodeCache.getGraphNodeByPrevId(id) :
                nodeCache.getGraphNode(id);
            if (node != null) {
                // 缓存中不存在的节点不作为子节点
                nodeList.add(node);
            }
        }
        return nodeList;
    }

    /**
     * 根据节点GraphNode的Action(create/delete/update)属性计算节点的UpdateFlag(变更属性)
     *     lazy initiate的递归
     */
    private void calcUpdateFlags(ToscaGraphNode gNode) {
        UpdateFlag updateFlag = gNode.getUpdateFlag();
        ToscaNodeAction action = gNode.getAction();

        // 已检查过或节点为INIT态时，无需继续处理
        if (updateFlag.isChecked() || ToscaNodeAction.INIT == action) {
            return;
        }

        // BACKFILL节点为回填态节点，只需重新计算属性
        if (ToscaNodeAction.BACKFILL == action) {
            // checked is not set here, so each new visit repeats only this single flag update.
            updateFlag.setAttrsReCalc(true);
            return;
        }

        updateFlag.setChecked(true);
        ToscaNode toscaNode = getToscaNode(gNode);
        // A task missing from both graphs stays checked but gets no other flags.
        if (toscaNode == null) {
            return;
        }

        // 非Hold即改变状态。
        updateFlag.setPropsChanged(ToscaNodeAction.HOLD != gNode.getAction());

        // 属性是否需要重新计算
        updateFlag.setPropsReCalc(CollectionUtils.isNotEmpty(toscaNode.getPropsDeps()));

        // 计算属性属性值的变更（响应于创建，更新等操作）
        calcAttrsFlags(gNode, toscaNode);
    }

    private void calcAttrsFlags(ToscaGraphNode gNode, ToscaNode toscaNode) {
        // 删除任务无属性值计算
        if (ToscaNodeAction.DELETE == gNode.getAction()) {
            return;
        }

        UpdateFlag updateFlag = gNode.getUpdateFlag();

        // create对于新增获取属性计算
        if (ToscaNodeAction.CREATE.equals(gNode.getAction())
                && CollectionUtils.isNotEmpty(toscaNode.getAttrsDeps())) {
            updateFlag.setAttrsChanged(true);
            updateFlag.setAttrsReCalc(true);
            return;
        }

        // 回填的节点一定是需要重新计算EAttr的任务
        if (nodeCache.getBFNode(gNode.getNodeId()) != null) {
            updateFlag.setAttrsChanged(true);
            updateFlag.setAttrsReCalc(true);
            return;
        }

        // 资源节点的更新或创建任务，属性值发生变化
        if (toscaNode.isResourceNode() && needUpdateAttr(gNode.getAction())) {
            updateFlag.setAttrsChanged(true);
        }

        // 通过依赖节点的属性变化计算任务属性变化
        calcAttrsInfect(gNode, toscaNode);
    }

    /**
     * 通过依赖节点的属性变化计算任务属性变化
     */
    private void calcAttrsInfect(ToscaGraphNode gNode, ToscaNode toscaNode) {
        if (CollectionUtils.isEmpty(toscaNode.getAttrsDeps())) {
            return;
        }

        UpdateFlag updateFlag = gNode.getUpdateFlag();
        // Dependencies are resolved by current id and their flags are computed on demand. For
        // example, if A depends on B and B is a resource node being created, B becomes
        // attrsChanged, so A gets attrsReCalc and attrsChanged.
        for (String depNodeId : toscaNode.getAttrsDeps()) {
            ToscaGraphNode depNode = nodeCache.getGraphNode(depNodeId);
            if (depNode == null) {
                continue;
            }

            calcUpdateFlags(depNode);
            if (depNode.getUpdateFlag().isAttrsChanged()) {
                // 相应依赖，属性标记更新
                updateFlag.setAttrsReCalc(true);
                updateFlag.setAttrsChanged(true);
            }
        }
    }

    private boolean needUpdateAttr(ToscaNodeAction action) {
        return ToscaNodeAction.UPDATE.equals(action) || ToscaNodeAction.CREATE.equals(action);
    }

    private ToscaNode getToscaNode(ToscaGraphNode gNode) {
        // Falls back to the previous graph for tasks whose node exists only in the old topology,
        // such as deletions.
        ToscaNode toscaNode = currGraph.getNode(gNode.getCurrNodeId());
        if (toscaNode == null) {
            toscaNode = prevGraph.getNode(gNode.getPreNodeId());
        }
        return toscaNode;
    }

}
