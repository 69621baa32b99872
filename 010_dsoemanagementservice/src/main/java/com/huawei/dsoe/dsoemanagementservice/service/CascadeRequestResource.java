/*
 * Handles two POST endpoints under /dsoe-management/v1/cascade-requests/{requestID} that act on a
 * failed cascade request: retry and rollback. Each call goes to the delegate unchanged. The class
 * holds no state of its own. Its only field is the injected delegate, and each method either
 * returns the delegate's CUDRspID or lets its ServiceException propagate. Spring creates this bean
 * eagerly at startup, while the delegate behind the field is resolved only when first used.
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
import com.huawei.dsoe.dsoemanagementservice.delegate.CascadeRequestResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Retry and rollback of failed cascade requests.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.CascadeRequestResource")
@Path("/dsoe-management/v1/cascade-requests")
@Lazy(false)
@Target("CascadeRequestResource")
public class CascadeRequestResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private CascadeRequestResourceDelegate delegate;

	/**
	 * Retries a failed cross-site request.
	 */
	@POST
	@Path("/{requestID}/retry")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID retryFailedRequest(HttpContext context,

			@NotNull @PathParam("requestID") String requestID)
			throws ServiceException {

		// requestID comes from the path segment and is checked only for presence; no format is
		// enforced here.
		return this.delegate.retryFailedRequest(context, requestID);

	}

	/**
	 * Rolls back a failed cross-site request. force is optional and passed on as given.
	 */
	@POST
	@Path("/{requestID}/rollback")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID rollbackFailedRequest(HttpContext context,

			@NotNull @PathParam("requestID") String requestID,

			@QueryParam("force") String force)
			throws ServiceException {

		// The delegate's CUDRspID becomes the response; a ServiceException from the delegate is
		// not caught here and propagates to the caller.
		return this.delegate.rollbackFailedRequest(context, requestID, force);

	}
}
