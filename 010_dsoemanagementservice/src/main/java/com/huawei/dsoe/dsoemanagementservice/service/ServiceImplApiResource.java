/*
 * Answers a single service implementation under
 * /v1/intent/service-orchestration/service-implementations by passing the implID and the
 * includeDrafting flag to ServiceImplApiResourceDelegate and returning its ImplInfo. The class
 * keeps no state beside the lazily resolved delegate, and errors from the delegate surface
 * unchanged as ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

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
import com.huawei.dsoe.dsoemanagementservice.client.model.ImplInfo;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplApiResourceDelegate;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Service implementations of the service-orchestration API.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceImplApiResource")
@Path("/v1/intent/service-orchestration/service-implementations")
@Lazy(false)
@Target("ServiceImplApiResource")
public class ServiceImplApiResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceImplApiResourceDelegate delegate;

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

		// The UUID pattern fixes implID at 8+4+4+4+12 = 32 hex digits plus 4 hyphens, 36
		// characters, so every value the pattern accepts also meets the size limit of 1 to 36.
		// includeDrafting reaches the delegate as raw text and is not parsed to a boolean here.
		return this.delegate.getServiceImpl(context, implID, includeDrafting);

	}
}
