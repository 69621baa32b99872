/*
 * Serves requests under /dsoe-management/v1/requests: a list selected by ids, a single read, and
 * four POST actions on one request (retry, rollback, step backward, step forward). Each method
 * forwards its path and query values unchanged to the delegate, and only the two reads return
 * data. The step actions require an intentProvisionState query value marked @NotNull. The force
 * and autoRollback flags stay optional raw strings that are null when omitted.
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
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Requests sent for services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.RequestResource")
@Path("/dsoe-management/v1/requests")
@Lazy(false)
@Target("RequestResource")
public class RequestResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private RequestResourceDelegate delegate;

	/**
	 * ids may be omitted and is at most 8192 characters.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public List<RequestInfo> getRequestList(HttpContext context,

			@Size(min = 0, max = 8192) @QueryParam("ids") String ids)
			throws ServiceException {

		// ids has no default, so a bare GET leaves it unset for the delegate. The @Size minimum of
		// 0 also lets an empty ids through, and at most 8192 characters are accepted.
		return this.delegate.getRequestList(context, ids);

	}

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

		// requestID is checked only for presence, and the RequestInfo comes straight from the
		// delegate.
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

		// Returns nothing; a failure shows only as the delegate's ServiceException.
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

		// force is forwarded as an unchecked string and is null when absent.
		this.delegate.rollbackFailedRequest(context, requestID, force);

	}

	/**
	 * Rolls back a finished request; intentProvisionState is required.
	 */
	@POST
	@Path("/{requestID}/step-backward")
	@Consumes("application/json")
	@Produces("application/json")
	public void stepBackwardRequest(HttpContext context,

			@NotNull @PathParam("requestID") String requestID,

			@NotNull @QueryParam("intentProvisionState") String intentProvisionState,

			@QueryParam("force") String force)
			throws ServiceException {

		// Both requestID and intentProvisionState must be present. For example, a POST to
		// /{requestID}/step-backward without intentProvisionState breaks @NotNull, while leaving
		// out force is allowed.
		this.delegate.stepBackwardRequest(context, requestID, intentProvisionState, force);

	}

	/**
	 * Skips a waiting or failed task block; intentProvisionState is required.
	 */
	@POST
	@Path("/{requestID}/step-forward")
	@Consumes("application/json")
	@Produces("application/json")
	public void stepForwardRequest(HttpContext context,

			@NotNull @PathParam("requestID") String requestID,

			@NotNull @QueryParam("intentProvisionState") String intentProvisionState,

			@QueryParam("autoRollback") String autoRollback)
			throws ServiceException {

		// Mirrors step-backward but carries autoRollback instead of force. The three values reach
		// the delegate in the order requestID, intentProvisionState, autoRollback.
		this.delegate.stepForwardRequest(context, requestID, intentProvisionState, autoRollback);

	}
}
