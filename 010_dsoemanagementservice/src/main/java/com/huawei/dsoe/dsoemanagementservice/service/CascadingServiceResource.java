/*
 * Maps create, delete and partial update of a service on one site to POST, DEL and PATCH under
 * /dsoe-management/v1/cascade-services, and forwards each to the delegate unchanged. Create
 * addresses the parent container by containerId, while delete and patch address the service itself
 * by a UUID-shaped serviceID. The body for create and patch is a ServiceReqPara marked @Valid, so
 * its own field constraints are cascaded, and @NotNull makes a missing body a violation. Every
 * method returns the CUDRspID that the delegate produces.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.PATCH;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.CascadingServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Services created, patched and deleted on a single site in a cascade.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.CascadingServiceResource")
@Path("/dsoe-management/v1/cascade-services")
@Lazy(false)
@Target("CascadingServiceResource")
public class CascadingServiceResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private CascadingServiceResourceDelegate delegate;

	/**
	 * Creates a service in the given container; the body is required and validated.
	 */
	@POST
	@Path("/{containerId}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID createService(HttpContext context,

			@NotNull @PathParam("containerId") String containerId,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// containerId has no pattern, unlike serviceID in delete and patch, so any non-null path
		// segment reaches the delegate along with the validated body.
		return this.delegate.createService(context, containerId, serviceReqPara);

	}

	/**
	 * customizedParam is optional and at most 2048 characters.
	 */
	@DEL
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID deleteService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam,

			@QueryParam("toRecycleBin") String toRecycleBin)
			throws ServiceException {

		// serviceID must match the whole UUID pattern. For example,
		// 0f8fa3b2-1c2d-4e5f-8a9b-0c1d2e3f4a5b passes, but the same value without hyphens fails.
		// toRecycleBin is an unchecked raw string and is null when omitted.
		return this.delegate.deleteService(context, serviceID, customizedParam, toRecycleBin);

	}

	/**
	 * Changes part of a service: sub-service removal, configuration rollback or adjustment.
	 */
	@PATCH
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID patchUpdateService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// The PATCH body uses the same ServiceReqPara type as create, so one model serves both.
		// @NotNull is needed because @Pattern and @Valid both let a null value through.
		return this.delegate.patchUpdateService(context, serviceID, serviceReqPara);

	}
}
