package com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi;

import java.util.List;
import java.util.Map;

/**
 * INodeData
 */
public interface INodeData {
    /**
     * get parentNode
     *
     * @return INodeData
     */
    INodeData getParent();

    /**
     * get childrenInfo
     *
     * @param childName childname
     * @return List<INodeData>
     */
    List<INodeData> getChildren(String childName);

    /**
     * get property
     *
     * @return Map<String, Object>
     */
    Map<String, Object> getProperty();

    /**
     * get oldProperty
     *
     * @return Map<String,Object>
     */
    Map<String, Object> getOldProperty();

    /**
     * 获取节点资源
     *
     * @return 节点资源
     */
    String getResourceName();

    /**
     * 获取节点资源版本
     *
     * @return 节点资源版本
     */
    String getResourceVersion();

    /**
     * 获取节点资源包
     *
     * @return 资源包
     */
    String getResourcePackage();

    /**
     * 获取节点类型
     *
     * @return 节点类型
     */
    String getNodeType();

    /**
     * 节点变更类型
     *
     * @return 节点变更类型
     */
    String getActionType();

    /**
     * 获取需要执行的API
     *
     * @return 需要执行的API
     */
    String getCurActionName();

    /**
     * 获取节点属性变更列表
     *
     * @return 节点属性变更列表
     */
    List<String> getChangedProperties();
}
