/*
 * Exposes the v2 shared-reference API under /dsoe-management/v2/sharedreferences: listing,
 * creating, reading, replacing and deleting references, plus POST actions that sync a reference's
 * state and run a workflow on it. Every handler forwards its arguments unchanged to
 * SharedReferenceResourceDelegate and returns its result. The class therefore holds no state and
 * imposes no call order, and the only rules it adds are the declared validation constraints on
 * ids, bodies and customizedParam.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefOperReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefRpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.SharedReferenceReq;
import com.huawei.dsoe.dsoemanagementservice.delegate.SharedReferenceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRsp;
import com.huawei.dsoe.dsoemanagementservice.model.SharedReferenceRspList;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Shared references between services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.SharedReferenceResource")
@Path("/dsoe-management/v2/sharedreferences")
@Lazy(false)
@Target("SharedReferenceResource")
public class SharedReferenceResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private SharedReferenceResourceDelegate delegate;

	/**
	 * All filters are optional.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public SharedReferenceRspList getSharedReferenceList(HttpContext context,

			@QueryParam("targetType") String targetType,

			@QueryParam("targetId") String targetId,

			@QueryParam("detail") Boolean detail)
			throws ServiceException {

		// targetType, targetId and detail are passed on as received, so the delegate must treat
		// each as possibly null. detail is a boxed Boolean, which keeps null apart from false.
		return this.delegate.getSharedReferenceList(context, targetType, targetId, detail);

	}

	/**
	 * The body is required; customizedParam is optional.
	 */
	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public SharedReferenceRsp createSharedReference(HttpContext context,

			@Valid @NotNull SharedReferenceReq sharedRefPara,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam)
			throws ServiceException {

		// @Valid cascades Bean Validation into the request body's own constraints. @Size on
		// customizedParam checks only non-null values, so null passes. An empty string also passes
		// because min is 0, while a value of 2049 characters fails.
		return this.delegate.createSharedReference(context, sharedRefPara, customizedParam);

	}

	/**
	 * Syncs the state of a shared reference; the body is required.
	 */
	@POST
	@Path("/sync/sync-state")
	@Consumes("application/json")
	@Produces("application/json")
	public ServiceInformation syncState(HttpContext context,

			@Valid @NotNull RefOperReqPara rpcReqPara)
			throws ServiceException {

		// Answers with ServiceInformation rather than a shared-reference model. The body here is a
		// RefOperReqPara, unlike the RefRpcReqPara that the workflow call takes.
		return this.delegate.syncState(context, rpcReqPara);

	}

	/**
	 * Runs a workflow on a shared reference; the body is required.
	 */
	@POST
	@Path("/workflow")
	@Consumes("application/json")
	@Produces("application/json")
	public RpcResultInfo executeWorkflow(HttpContext context,

			@Valid @NotNull RefRpcReqPara rpcReqPara)
			throws ServiceException {

		// POST /workflow does not collide with the /{id} routes, which handle only GET, PUT and
		// DEL. The result is the delegate's RpcResultInfo.
		return this.delegate.executeWorkflow(context, rpcReqPara);

	}

	/**
	 * Reads a shared reference.
	 */
	@GET
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public SharedReferenceRsp getSharedReference(HttpContext context,

			@NotNull @PathParam("id") String id)
			throws ServiceException {

		// Unlike the service and work-plan resources, id declares no pattern, only @NotNull, so
		// any non-null segment meets the constraints.
		return this.delegate.getSharedReference(context, id);

	}

	/**
	 * Replaces a shared reference; the body is required.
	 */
	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public SharedReferenceRsp putSharedReference(HttpContext context,

			@NotNull @PathParam("id") String id,

			@Valid @NotNull SharedReferenceReq sharedRefPara,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam)
			throws ServiceException {

		// The id comes from the path and the new content from the body, and both are passed
		// separately to the delegate. customizedParam has the same 0 to 2048 bound as on create.
		return this.delegate.putSharedReference(context, id, sharedRefPara, customizedParam);

	}

	/**
	 * Deletes a shared reference.
	 */
	@DEL
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public SharedReferenceRsp deleteSharedReference(HttpContext context,

			@NotNull @PathParam("id") String id,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam)
			throws ServiceException {

		// Answers with a SharedReferenceRsp from the delegate rather than an empty body.
		// customizedParam takes the same optional 0 to 2048 bound as on create and replace.
		return this.delegate.deleteSharedReference(context, id, customizedParam);

	}
}
