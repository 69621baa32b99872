/*
 * Kinds of relation between nodes, each matching one flag in ToscaNodeRelation.
 */
package com.huawei.dsoe.plan.model;

public enum ToscaNodeRelationType {

    /**
     * 父子关系
     */
    CHILD,

    /**
     * 依赖关系
     */
    DEPEND,

    /**
     * 定义属性引用
     */
    PROPS_GET_ATTR,

    /**
     * 运行时属性引用
     */
    ATTRS_GET_ATTR
}
