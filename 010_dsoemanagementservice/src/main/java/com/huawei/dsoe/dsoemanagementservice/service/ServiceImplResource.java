/*
 * Reads service implementations under /dsoe-management/v1/service-implementations in three ways: a
 * list selected by ids, the provisioned-node difference between two implementations, and one
 * implementation by implID. Each handler forwards its bound values to ServiceImplResourceDelegate
 * and returns the result untouched. Unlike the service-orchestration variant, this resource
 * returns the inner-model ImplInfo type.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplResourceDelegate;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Service implementations.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceImplResource")
@Path("/dsoe-management/v1/service-implementations")
@Lazy(false)
@Target("ServiceImplResource")
public class ServiceImplResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceImplResourceDelegate delegate;

	/**
	 * ids may be omitted and is at most 8192 characters.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public List<ImplInfo> getServiceImplList(HttpContext context,

			@Size(min = 0, max = 8192) @QueryParam("ids") String ids)
			throws ServiceException {

		// A size minimum of 0 accepts an empty ids string. An absent parameter gives null, which
		// also passes the size check, and the delegate receives either case as is.
		return this.delegate.getServiceImplList(context, ids);

	}

	/**
	 * Both implementation ids are required.
	 */
	@GET
	@Path("/provisioned/nodes-difference")
	@Consumes("application/json")
	@Produces("application/json")
	public JsonNode getServiceImplDiff(HttpContext context,

			@NotNull @QueryParam("firstImplID") String firstImplID,

			@NotNull @QueryParam("secondImplID") String secondImplID)
			throws ServiceException {

		// The two-segment path /provisioned/nodes-difference cannot be confused with the
		// one-segment /{implID} route. The difference is returned as an untyped JsonNode.
		return this.delegate.getServiceImplDiff(context, firstImplID, secondImplID);

	}

	/**
	 * implID must be a 36-character UUID; includeDrafting defaults to "false".
	 */
	@GET
	@Path("/{implID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ImplInfo getServiceImpl(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("implID") String implID,

			@QueryParam("includeDrafting") @DefaultValue("false") String includeDrafting)
			throws ServiceException {

		// A value of 36 hex characters with no hyphens fails the pattern even though it fits the
		// 36-character size limit. includeDrafting stays a string and is "false" when absent.
		return this.delegate.getServiceImpl(context, implID, includeDrafting);

	}
}
