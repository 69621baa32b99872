package com.huawei.dsoe.plugincbb.fulfillmentprovider.javaapi;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * IJavaApiActionExtension
 */
public interface IJavaApiActionExtension {
    /**
     * action操作
     *
     * @param node          节点
     * @param actionName    操作名
     * @param pluginContext 上下文
     * @return JavaApiResponse
     * @throws ServiceException ServiceException
     */
    JavaApiResponse handle(INodeData node, String actionName, DSOEContext pluginContext) throws ServiceException;
}
