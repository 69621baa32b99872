/*
 * Exposes one REST GET endpoint that looks up service brief records by a resource ID taken from
 * the path and an optional resource type query parameter, returning them as a list of JSON nodes.
 * The class has no logic of its own: the framework binds and validates the request, and the call
 * goes straight to the injected delegate, whose result or ServiceException passes through
 * unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceResourceMappingDelegate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * service与资源的mapping关系表
 * 
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceResourceMapping")
@Path("/dsoe-management/v1/service-resource-map/get-service-by-resource")
@Lazy(false)
@Target("ServiceResourceMapping")
public class ServiceResourceMapping{


/**
 * Spring injects a lazy-resolution proxy here, so the real delegate bean is looked up on first
 * call rather than at startup.
 */
@Autowired
@Lazy
private ServiceResourceMappingDelegate delegate;





/**
 * The full path is the class path plus one resourceID segment; resourceID must be non-null, while
 * resourceType has no default value.
 */
@GET
@Path("/{resourceID}")
@Consumes("application/json")
@Produces("application/json")

public List<JsonNode> getSrvBriefsByResID(HttpContext context,@javax.validation.constraints.NotNull  @PathParam(value="resourceID")String resourceID, @QueryParam(value="resourceType")String resourceType) throws ServiceException {
       return delegate.getSrvBriefsByResID(context,resourceID, resourceType);
}


























}
