/*
 * Exposes requests on the service-orchestration path /v1/intent/service-orchestration/requests:
 * reading one request, retrying it or rolling it back. Each method forwards the path id to the
 * delegate, and rollback also forwards the raw force flag. Only the read returns a body, a
 * RequestInfo. Retry and rollback return nothing, so success shows only as the absence of a
 * ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestApiResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Requests of the service-orchestration API.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.RequestApiResource")
@Path("/v1/intent/service-orchestration/requests")
@Lazy(false)
@Target("RequestApiResource")
public class RequestApiResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private RequestApiResourceDelegate delegate;

	/**
	 * Reads a request and what it provisioned.
	 */
	@GET
	@Path("/{requestID}")
	@Consumes("application/json")
	@Produces("application/json")
	public RequestInfo getRequest(HttpContext context,

			@NotNull @PathParam("requestID") String requestID)
			throws ServiceException {

		// requestID is checked only for presence; unlike the service ids elsewhere in this
		// package, no UUID pattern is applied.
		return this.delegate.getRequest(context, requestID);

	}

	/**
	 * Retries a failed request.
	 */
	@POST
	@Path("/{requestID}/retry")
	@Consumes("application/json")
	@Produces("application/json")
	public void retryFailedRequest(HttpContext context,

			@NotNull @PathParam("requestID") String requestID)
			throws ServiceException {

		// Unlike the cascade retry, which returns a CUDRspID, this variant returns nothing to the
		// caller.
		this.delegate.retryFailedRequest(context, requestID);

	}

	/**
	 * Rolls back a failed request.
	 */
	@POST
	@Path("/{requestID}/rollback")
	@Consumes("application/json")
	@Produces("application/json")
	public void rollbackFailedRequest(HttpContext context,

			@NotNull @PathParam("requestID") String requestID,

			@QueryParam("force") String force)
			throws ServiceException {

		// force is an unchecked string and is null when the query parameter is omitted.
		this.delegate.rollbackFailedRequest(context, requestID, force);

	}
}
