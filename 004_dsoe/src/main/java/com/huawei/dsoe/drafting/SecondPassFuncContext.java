/*
 * Execution context for the second pass of function evaluation, where isSecondPass always returns
 * true. It records which nodes have finished that pass. It also answers which targets a source
 * node's requirement resolved to, using the relation list given at construction.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.implementation.RelationshipInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 二次传递执行上下文
 * 用于函数执行时的上下文传递
 * 主要提供节点访问状态管理和关系信息访问
 */
public class SecondPassFuncContext extends FuncExecuteContext {
    // 存储已完成二次传递的节点ID集合
    private final Set<String> passedNodes = new HashSet<>();
    // 存储所有关系实例，用于查询关系
    private final List<RelationshipInstance> allRelations;

    /**
     * 构造函数
     * @param allRelations 所有关系实例列表
     */
    public SecondPassFuncContext(List<RelationshipInstance> allRelations) {
        // The list is kept by reference, so later changes by the caller show up in
        // findTargetNodes.
        this.allRelations = allRelations;
    }

    /**
     * 添加已完成二次传递的节点
     * @param nodeId 节点ID
     */
    public void addPassedNode(String nodeId) {
        // The set ignores repeated ids.
        passedNodes.add(nodeId);
    }

    /**
     * 检查节点是否已完成二次传递
     * @param nodeId 节点ID
     * @return 是否已完成
     */
    public boolean isNodePassed(String nodeId) {
        return passedNodes.contains(nodeId);
    }

    /**
     * 检查是否在二次传递阶段
     * @return 是否在二次传递阶段
     */
    @Override
    public boolean isSecondPass() {
        return true;
    }

    /**
     * 查找从源节点指向指定 requirement 名称的目标节点
     * @return 目标节点ID列表；任一参数或关系列表为空时返回 null
     */
    public List<String> findTargetNodes(String sourceNodeId, String reqName) {
        if (allRelations == null || sourceNodeId == null || reqName == null) {
            return null;
        }
        // Matches keep relation order and duplicates: three relations from source s with
        // requirement r to a, b and a give [a, b, a]. No match gives an empty list, unlike the
        // null returned for missing input.
        List<String> result = new ArrayList<>();
        for (RelationshipInstance rel : allRelations) {
            if (sourceNodeId.equals(rel.getSourceNodeId())
                && reqName.equals(rel.getRequirementName())) {
                result.add(rel.getTargetNodeId());
            }
        }
        return result;
    }
}
