/*
 * Offers a single read of a request under /openapi/dsoe-management/v1/requests, forwarding the
 * path id to the delegate and returning its RequestInfo. The class holds no state beyond the
 * lazily resolved delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Site-side requests.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.RequestSiteResource")
@Path("/openapi/dsoe-management/v1/requests")
@Lazy(false)
@Target("RequestSiteResource")
public class RequestSiteResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private RequestSiteResourceDelegate delegate;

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

		// requestID only has to be present, so any string, UUID or not, reaches the delegate. A
		// ServiceException from the delegate is not caught here.
		return this.delegate.getRequest(context, requestID);

	}
}
