/*
 * Request object for building an implementation plan. It carries the previous and current
 * implementation graphs, a model loader and an option to hide unchanged tasks. It also holds
 * optional per-node predefined actions and group maps for both graphs. Only the graphs, the loader
 * and the hide flag can be set by a constructor. The three maps are set only through setters.
 */
package com.huawei.dsoe.plan.model;

import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.metamodel.MetaModelLoader;

import java.util.Map;

/**
 * 实施计划请求
 *
 */

public class PlanReq {

    /**
     * 前序实施图
     */
    private ServiceImplementation prevImpl;

    /**
     * 后序实施图
     */
    private ServiceImplementation curImpl;

    /**
     * tosca模型加载器
     */
    private MetaModelLoader metaModelLoader;

    /**
     * 是否隐藏未发生变更的任务
     */
    private boolean hideUnChanged;

    /**
     * 指定节点处理动作
     */
    private Map<String, ToscaNodeAction> preDefinedAction;

    /**
     * 前序节点分组
     */
    private Map<String, String> preNodeGroup;

    /**
     * 后序节点分组
     */
    private Map<String, String> curNodeGroup;

    /**
     * hideUnChanged stays false here. preDefinedAction, preNodeGroup and curNodeGroup remain null
     * until their setters are called, so readers of those getters must handle null.
     */
    public PlanReq(ServiceImplementation prevImpl, ServiceImplementation curImpl, MetaModelLoader metaModelLoader) {
        this.prevImpl = prevImpl;
        this.curImpl = curImpl;
        this.metaModelLoader = metaModelLoader;
    }

    /**
     * Same as the three-argument constructor, but it also sets whether unchanged tasks are hidden;
     * the three maps are still left null.
     */
    public PlanReq(ServiceImplementation prevImpl, ServiceImplementation curImpl, MetaModelLoader metaModelLoader, boolean hideUnChanged) {
        this.prevImpl = prevImpl;
        this.curImpl = curImpl;
        this.metaModelLoader = metaModelLoader;
        this.hideUnChanged = hideUnChanged;
    }

    public ServiceImplementation getPrevImpl() {
        return prevImpl;
    }

    public ServiceImplementation getCurImpl() {
        return curImpl;
    }

    public MetaModelLoader getMetaModelLoader() {
        return metaModelLoader;
    }

    public boolean isHideUnChanged() {
        return hideUnChanged;
    }

    /**
     * Returns null unless setPreDefinedAction was called.
     */
    public Map<String, ToscaNodeAction> getPreDefinedAction() {
        return preDefinedAction;
    }

    public Map<String, String> getPreNodeGroup() {
        return preNodeGroup;
    }

    public Map<String, String> getCurNodeGroup() {
        return curNodeGroup;
    }

    public void setPrevImpl(ServiceImplementation prevImpl) {
        this.prevImpl = prevImpl;
    }

    public void setCurImpl(ServiceImplementation curImpl) {
        this.curImpl = curImpl;
    }

    public void setMetaModelLoader(MetaModelLoader metaModelLoader) {
        this.metaModelLoader = metaModelLoader;
    }

    public void setHideUnChanged(boolean hideUnChanged) {
        this.hideUnChanged = hideUnChanged;
    }

    public void setPreDefinedAction(Map<String, ToscaNodeAction> preDefinedAction) {
        this.preDefinedAction = preDefinedAction;
    }

    public void setPreNodeGroup(Map<String, String> preNodeGroup) {
        this.preNodeGroup = preNodeGroup;
    }

    public void setCurNodeGroup(Map<String, String> curNodeGroup) {
        this.curNodeGroup = curNodeGroup;
    }
}
