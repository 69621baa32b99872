/*
 * Contract for splitting a service's properties into stored instance data. composeProperties does
 * the opposite: it rebuilds the properties JsonNode of a root service vertex with the service type
 * version merged in. decompose has two forms. One takes only the history flag; the other also lets
 * the caller choose whether the root vertex itself is decomposed.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceVertex;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

public interface ServiceDecompose {

    /**
     * 将虚拟服务类型的properties字段拼装为JsonNode,serviceTypeVersion同时塞入properties中
     *
     * @param serviceInfo
     * @param rootServiceVertex
     * @return
     */
    JsonNode composeProperties(ServiceInfo serviceInfo, ServiceVertex rootServiceVertex)
            throws ServiceException;

    /**
     * 服务拆解
     *
     * @param serviceInfo
     * @return
     */
    InstanceInfo decompose(ServiceInfo serviceInfo, boolean isHistoryService)
            throws ServiceException;

    /**
     * 服务拆解,可设置是否拆解rootVertex
     *
     * @param serviceInfo
     * @param is_history_service
     * @param decomposeRootVertex
     * @return
     * @throws ServiceException
     */
    InstanceInfo decompose(ServiceInfo serviceInfo, boolean is_history_service,
            boolean decomposeRootVertex) throws ServiceException;

}
