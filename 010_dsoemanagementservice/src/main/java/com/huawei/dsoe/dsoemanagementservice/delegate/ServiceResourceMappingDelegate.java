/*
 * Declares one lookup that returns brief JsonNode records of services for a resourceId, with the
 * select String passed along.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.List;

public interface ServiceResourceMappingDelegate {

    List<JsonNode> getSrvBriefsByResID(HttpContext context, String resourceId, String select) throws ServiceException;
}
