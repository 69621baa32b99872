/*
 * Exposes a reduced set of service operations under the /openapi prefix: immediate drafting and
 * state sync. Both handlers require a serviceID fitting the 36-character hex UUID pattern and
 * forward their values unchanged to ServiceOperationSiteResourceDelegate, returning its result.
 * The class keeps no state beyond that lazily resolved delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.UIDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceOperationSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Site-side operations on services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceOperationSiteResource")
@Path("/openapi/dsoe-management/v1/service-operation")
@Lazy(false)
@Target("ServiceOperationSiteResource")
public class ServiceOperationSiteResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceOperationSiteResourceDelegate delegate;

	/**
	 * Runs a drafting request at once and answers its result text.
	 */
	@POST
	@Path("/{serviceID}/drafting")
	@Consumes("application/json")
	@Produces("application/json")
	public String draftingExecuteImmediate(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull UIDraftingRequest request)
			throws ServiceException {

		// Takes a UIDraftingRequest body, where the non-openapi drafting route takes a
		// SyncDraftingRequest. The answer is returned as a String.
		return this.delegate.draftingExecuteImmediate(context, serviceID, request);

	}

	/**
	 * status-only is optional; absent or false means a full sync.
	 */
	@POST
	@Path("/{serviceID}/sync/sync-state")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID syncServiceState(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull OperationReqPara operationReqPara,

			@QueryParam("status-only") Boolean statusOnly)
			throws ServiceException {

		// statusOnly is a boxed Boolean with no default, so when the query parameter is left out
		// the delegate receives null.
		return this.delegate.syncServiceState(context, serviceID, operationReqPara, statusOnly);

	}
}
