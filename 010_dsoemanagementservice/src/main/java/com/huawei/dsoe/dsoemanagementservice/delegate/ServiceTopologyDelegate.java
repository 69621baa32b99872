/*
 * Declares a single query that returns the topology of one service as a JsonNode and fails with
 * ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

public interface ServiceTopologyDelegate {
    JsonNode getServiceTopology(HttpContext context, String serviceId) throws ServiceException;
}
