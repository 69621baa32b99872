/*
 * Keeps reference counts under /dsoe-management/v1/refercount. POST on the root, GET on an id and
 * DEL on an id map to increase, read and decrease calls on the delegate. Each method passes its
 * input on unchanged and returns the delegate's ReferCountRsp, so all three answers share one
 * response type. Only the increase call takes a body; the other two address a service by an id
 * that only has to be present.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountRsp;
import com.huawei.dsoe.dsoemanagementservice.delegate.ReferCountResourceDelegate;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Reference counts of resources used by services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ReferCountResource")
@Path("/dsoe-management/v1/refercount")
@Lazy(false)
@Target("ReferCountResource")
public class ReferCountResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ReferCountResourceDelegate delegate;

	/**
	 * Adds resource references; the body is required.
	 */
	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public ReferCountRsp incReferCount(HttpContext context,

			@Valid @NotNull ReferCountReq referCountPara)
			throws ServiceException {

		// The ReferCountReq body is required, and @Valid cascades into its own constraints. The
		// resources it names are handled by the delegate.
		return this.delegate.incReferCount(context, referCountPara);

	}

	/**
	 * Reads the resource references of a service.
	 */
	@GET
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public ReferCountRsp readReferCount(HttpContext context,

			@NotNull @PathParam("id") String id)
			throws ServiceException {

		// id has no pattern, so any non-null path segment reaches the delegate.
		return this.delegate.readReferCount(context, id);

	}

	/**
	 * Removes the resource references of a service.
	 */
	@DEL
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public ReferCountRsp decReferCount(HttpContext context,

			@NotNull @PathParam("id") String id)
			throws ServiceException {

		// Uses the same path as readReferCount and differs only by the DEL method, so the HTTP
		// verb alone chooses decrease over read.
		return this.delegate.decReferCount(context, id);

	}
}
