/*
 * Creates, deletes and partially updates huge services under /dsoe-management/v1/huge-services.
 * Each request goes to the delegate unchanged and the delegate's CUDRspID is returned. Create
 * posts to the collection root with no container in the path, unlike the cascade-services create,
 * which takes a containerId. Delete and patch address the service by a UUID-shaped serviceID.
 * Patch takes a HugePatchServiceReqPara instead of the ServiceReqPara used by create.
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
import com.huawei.dsoe.dsoemanagementservice.delegate.HugeServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Large-site services of the cascade scenario.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.HugeServiceResource")
@Path("/dsoe-management/v1/huge-services")
@Lazy(false)
@Target("HugeServiceResource")
public class HugeServiceResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private HugeServiceResourceDelegate delegate;

	/**
	 * The body is required and validated.
	 */
	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID createService(HttpContext context,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// The body alone describes what to create. @NotNull is needed because @Valid skips a null
		// body instead of rejecting it.
		return this.delegate.createService(context, serviceReqPara);

	}

	/**
	 * Deletes a small service of the huge service, and the huge service with its last one.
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

		// customizedParam, when present, may be empty or up to 2048 characters. toRecycleBin is
		// forwarded as an unchecked string. Whether the parent huge service is removed as well is
		// decided by the delegate.
		return this.delegate.deleteService(context, serviceID, customizedParam, toRecycleBin);

	}

	/**
	 * Changes part of a huge service.
	 */
	@PATCH
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID patchUpdateService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull HugePatchServiceReqPara serviceReqPara)
			throws ServiceException {

		// HugePatchServiceReqPara is a separate type from the create model, so @Valid checks the
		// patch body against that type's own constraints.
		return this.delegate.patchUpdateService(context, serviceID, serviceReqPara);

	}
}
