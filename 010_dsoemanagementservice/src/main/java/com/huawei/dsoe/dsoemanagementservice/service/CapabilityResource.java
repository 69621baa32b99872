/*
 * Serves GET /dsoe-management/v1/capability as JSON. The two query parameters are passed to
 * CapabilityResourceDelegate, and its result is returned unchanged.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.CapabilityResourceDelegate;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.CapabilityResource")
@Path("/dsoe-management/v1/capability")
@Lazy(false)
@Target(value = "CapabilityResource")
public class CapabilityResource {
	
	@Autowired @Lazy
	private CapabilityResourceDelegate delegate;
	
	/**
	 * Both parameters are required but may be empty strings (minimum size 0), and they are capped
	 * at 500 characters. The return type is Object, so the delegate decides the shape of the
	 * response.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public Object getCapability(
			HttpContext context,
			@NotNull @Size(min=0, max=500) @QueryParam("serviceDefName") String serviceDefName,
			@NotNull @Size(min=0, max=500) @QueryParam("resName") String resName) throws ServiceException {
		return delegate.getCapability(context, serviceDefName, resName);
	}

}
