/*
 * Exposes the recovery-task endpoints under /dsoe-management/v1/service-operation/batch-recover as
 * a thin REST layer. Each handler hands the HttpContext and its bound request values unchanged to
 * ServiceBatchRecoverResourceDelegate and returns whatever the delegate returns. No state is kept
 * here beyond the injected delegate, and a ServiceException from the delegate is not caught. A
 * task is created through one of the two POST handlers and is then addressed by its taskUuid for
 * reading, deleting or stopping.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.PATCH;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskCreateResult;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecoverTaskStatus;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceBatchRecoverResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchRecoverReqPara;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Batch recovery tasks of services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceBatchRecoverResource")
@Path("/dsoe-management/v1/service-operation/batch-recover")
@Lazy(false)
@Target("ServiceBatchRecoverResource")
public class ServiceBatchRecoverResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceBatchRecoverResourceDelegate delegate;

	/**
	 * Creates a sync recovery task; syncType is optional.
	 */
	@POST
	@Path("/batch-sync-task")
	@Consumes("application/json")
	@Produces("application/json")
	public RecoverTaskCreateResult createSyncTask(HttpContext context,

			@QueryParam("syncType") String syncType)
			throws ServiceException {

		// syncType has no default, so when the query parameter is absent the delegate receives
		// null; this POST binds no request body at all.
		return this.delegate.createSyncTask(context, syncType);

	}

	/**
	 * Creates a recovery task; the body is required.
	 */
	@POST
	@Path("/task")
	@Consumes("application/json")
	@Produces("application/json")
	public RecoverTaskCreateResult createTask(HttpContext context,

			@Valid @NotNull BatchRecoverReqPara batchRecoverReqPara)
			throws ServiceException {

		// The @Valid marker asks for the body's own field constraints to be checked as well as its
		// presence; the delegate's result is returned without inspection.
		return this.delegate.createTask(context, batchRecoverReqPara);

	}

	/**
	 * Reads the state of a recovery task.
	 */
	@GET
	@Path("/task/{taskUuid}")
	@Consumes("application/json")
	@Produces("application/json")
	public RecoverTaskStatus getTask(HttpContext context,

			@NotNull @PathParam("taskUuid") String taskUuid)
			throws ServiceException {

		// taskUuid is only required to be non-null. Unlike serviceID in the sibling resources it
		// has no UUID pattern, so any path segment reaches the delegate as given.
		return this.delegate.getTask(context, taskUuid);

	}

	/**
	 * Deletes a recovery task.
	 */
	@DEL
	@Path("/task/{taskUuid}")
	@Consumes("application/json")
	@Produces("application/json")
	public void deleteTask(HttpContext context,

			@NotNull @PathParam("taskUuid") String taskUuid)
			throws ServiceException {

		// Nothing is returned, so a caller learns of success only by the absence of a
		// ServiceException from the delegate.
		this.delegate.deleteTask(context, taskUuid);

	}

	/**
	 * Cancels a recovery task that has not started.
	 */
	@PATCH
	@Path("/task/{taskUuid}/stop")
	@Consumes("application/json")
	@Produces("application/json")
	public void stopTask(HttpContext context,

			@NotNull @PathParam("taskUuid") String taskUuid)
			throws ServiceException {

		// Like deleteTask this returns nothing; the PATCH binds no request body, so the task is
		// chosen by taskUuid alone.
		this.delegate.stopTask(context, taskUuid);

	}
}
