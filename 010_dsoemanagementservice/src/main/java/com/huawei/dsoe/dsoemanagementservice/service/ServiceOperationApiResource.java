/*
 * Runs operations on one service through the /v1/intent/service-orchestration/service-operation
 * API: custom operations, reading their results, and three kinds of sync. Every handler requires a
 * serviceID matching the hex UUID pattern and passes it, with its other bound values, to
 * ServiceOperationApiResourceDelegate, returning the delegate's result. A custom operation is
 * started by POST and answered with a CUDRspID; its outcome is read separately with GET on
 * custom-operation-result by requestID. The class holds no state except the lazily resolved
 * delegate.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceOperationApiResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Operations on services of the service-orchestration API.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceOperationApiResource")
@Path("/v1/intent/service-orchestration/service-operation")
@Lazy(false)
@Target("ServiceOperationApiResource")
public class ServiceOperationApiResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceOperationApiResourceDelegate delegate;

	/**
	 * Reads the result of a custom operation.
	 */
	@GET
	@Path("/{serviceID}/custom-operation-result/{requestID}")
	@Consumes("application/json")
	@Produces("application/json")
	public RpcResultInfo getWorkflow(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("requestID") String requestID)
			throws ServiceException {

		// requestID is required but has no format check, so any non-null segment is handed on
		// together with the pattern-checked serviceID.
		return this.delegate.getWorkflow(context, serviceID, requestID);

	}

	/**
	 * Runs a custom operation on a service; the body is required.
	 */
	@POST
	@Path("/{serviceID}/custom-operation/{operationName}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID execWorkflowForServiceInstance(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("operationName") String operationName,

			@Valid @NotNull RpcReqPara workflowInfo)
			throws ServiceException {

		// operationName is taken from the path as given and forwarded in the delegate's
		// workflow-name position, together with the validated RpcReqPara body.
		return this.delegate.execWorkflowForServiceInstance(context, serviceID, operationName,
				workflowInfo);

	}

	/**
	 * Syncs the service from the network up.
	 */
	@POST
	@Path("/{serviceID}/sync/sync-bottom-to-top")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID syncServiceBottom2Top(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull OperationReqPara operationReqPara)
			throws ServiceException {

		// The body is required even for this sync, so a POST with no JSON body violates the
		// NotNull constraint.
		return this.delegate.syncServiceBottom2Top(context, serviceID, operationReqPara);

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

		// statusOnly is a boxed Boolean with no default value, so an absent query parameter
		// arrives at the delegate as null, not false.
		return this.delegate.syncServiceState(context, serviceID, operationReqPara, statusOnly);

	}

	/**
	 * Syncs the service down to the network.
	 */
	@POST
	@Path("/{serviceID}/sync/sync-top-to-bottom")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID syncServiceTop2Bottom(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull OperationReqPara operationReqPara)
			throws ServiceException {

		// Takes the same validated OperationReqPara as the bottom-to-top sync; only the delegate
		// method, and so the sync direction, differs.
		return this.delegate.syncServiceTop2Bottom(context, serviceID, operationReqPara);

	}
}
