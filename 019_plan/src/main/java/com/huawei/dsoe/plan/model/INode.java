package com.huawei.dsoe.plan.model;

/**
 * 节点接口
 *
 */
public interface INode {

    /**
     * 获取信息唯一标识
     *
     * @return 信息唯一标识
     */
    String getNodeId();

    /**
     * 获取信息类型标识
     *
     * @return 信息类型标识
     */
    String getNodeType();

}
