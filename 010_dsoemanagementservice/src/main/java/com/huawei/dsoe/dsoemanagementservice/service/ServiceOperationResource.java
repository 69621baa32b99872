/*
 * Carries the full set of per-service operations under /dsoe-management/v1/service-operation.
 * These are immediate drafting and redrafting, resuming a pending service, reading the actual
 * implementation, forced repair, three sync directions, upgrade, and named workflows with their
 * results. Each handler requires a serviceID fitting the hex UUID pattern and passes it, with any
 * other bound values, unchanged to ServiceOperationResourceDelegate, returning its answer.
 * Operations that start work answer a CUDRspID, and workflow outcomes are read later by requestID
 * on the workflow_result or workflow_drafting routes. The class keeps no state of its own.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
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
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceOperationResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Operations on services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceOperationResource")
@Path("/dsoe-management/v1/service-operation")
@Lazy(false)
@Target("ServiceOperationResource")
public class ServiceOperationResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceOperationResourceDelegate delegate;

	/**
	 * Runs a drafting request at once and answers its result text.
	 */
	@POST
	@Path("/{serviceID}/drafting")
	@Consumes("application/json")
	@Produces("application/json")
	public String draftingExecuteImmediate(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull SyncDraftingRequest draftingReq)
			throws ServiceException {

		// The answer is a String, not a model object. The body is a SyncDraftingRequest from the
		// drafting API, not the OperationReqPara that most other handlers here take.
		return this.delegate.draftingExecuteImmediate(context, serviceID, draftingReq);

	}

	/**
	 * Drafts the service again.
	 */
	@POST
	@Path("/{serviceID}/redrafting")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID reDrafting(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull OperationReqPara operationReqPara)
			throws ServiceException {

		// Takes the same validated OperationReqPara as the sync and repair handlers; the path
		// segment redrafting, not the body, selects this operation.
		return this.delegate.reDrafting(context, serviceID, operationReqPara);

	}

	/**
	 * Resumes a pending service.
	 */
	@POST
	@Path("/{serviceID}/resume-pending")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID resumePending(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull OperationReqPara operationReqPara)
			throws ServiceException {

		// A missing body violates the NotNull constraint here too; serviceID and the body are the
		// only inputs passed on.
		return this.delegate.resumePending(context, serviceID, operationReqPara);

	}

	/**
	 * Reads the implementation actually on the network.
	 */
	@POST
	@Path("/{serviceID}/sync/get-actual-impl")
	@Consumes("application/json")
	@Produces("application/json")
	public JsonNode getActualImpl(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID)
			throws ServiceException {

		// This POST binds no body and no query values, so the service is chosen by serviceID
		// alone. The answer is an untyped JsonNode from the delegate.
		return this.delegate.getActualImpl(context, serviceID);

	}

	/**
	 * Repairs the service by force.
	 */
	@POST
	@Path("/{serviceID}/sync/repair")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID forceRepair(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull OperationReqPara operationReqPara)
			throws ServiceException {

		// Forced repair sits under the sync prefix but is a separate delegate call. It takes the
		// same validated OperationReqPara as the sync handlers.
		return this.delegate.forceRepair(context, serviceID, operationReqPara);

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

		// Has the same route and delegate method name as the service-orchestration API variant,
		// but is served by this class's own delegate.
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

		// statusOnly has no default value, so leaving out the query parameter hands null, not
		// false, to the delegate.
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

		// Only the delegate method differs from the bottom-to-top sync; the inputs and their
		// checks are the same.
		return this.delegate.syncServiceTop2Bottom(context, serviceID, operationReqPara);

	}

	/**
	 * Upgrades the service.
	 */
	@POST
	@Path("/{serviceID}/upgrade")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID upgradeService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull OperationReqPara upgradeReqPara)
			throws ServiceException {

		// The body is bound as upgradeReqPara, but it is the same OperationReqPara type with the
		// same constraints as the other operations.
		return this.delegate.upgradeService(context, serviceID, upgradeReqPara);

	}

	/**
	 * Runs a workflow on the service; the body is required.
	 */
	@POST
	@Path("/{serviceID}/workflow/{workflowName}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID execWorkflowForServiceInstance(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("workflowName") String workflowName,

			@Valid @NotNull RpcReqPara workflowInfo)
			throws ServiceException {

		// workflowName is taken from the path with only a non-null check and is passed ahead of
		// the validated RpcReqPara body.
		return this.delegate.execWorkflowForServiceInstance(context, serviceID, workflowName,
				workflowInfo);

	}

	/**
	 * Reads the drafting result of a workflow.
	 */
	@GET
	@Path("/{serviceID}/workflow_drafting/{requestID}")
	@Consumes("application/json")
	@Produces("application/json")
	public RpcResultInfo getWorkflowDrafting(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("requestID") String requestID)
			throws ServiceException {

		// Reads from workflow_drafting, while getWorkflow reads from workflow_result. Both take
		// the same serviceID and requestID and return RpcResultInfo.
		return this.delegate.getWorkflowDrafting(context, serviceID, requestID);

	}

	/**
	 * Reads the result of a workflow.
	 */
	@GET
	@Path("/{serviceID}/workflow_result/{requestID}")
	@Consumes("application/json")
	@Produces("application/json")
	public RpcResultInfo getWorkflow(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("requestID") String requestID)
			throws ServiceException {

		// requestID is required but not format-checked, so any non-null segment reaches the
		// delegate along with the pattern-checked serviceID.
		return this.delegate.getWorkflow(context, serviceID, requestID);

	}
}
