/*
 * Returns one service implementation, as an ImplInfo, from
 * /openapi/dsoe-management/v1/service-implementations/{implID}, handing the id and a drafting flag
 * to a delegate.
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
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplSiteResourceDelegate;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceImplSiteResource")
@Path("/openapi/dsoe-management/v1/service-implementations")
@Lazy(false)
@Target("ServiceImplSiteResource")
public class ServiceImplSiteResource {

	/**
	 * This is a lazy proxy; the delegate bean is fetched on the first request, not at startup.
	 */
	@Autowired
	@Lazy
	private ServiceImplSiteResourceDelegate delegate;

	/**
	 * implID must be UUID-shaped, with 36 hex-and-dash characters, so any value matching the
	 * pattern also meets the 1 to 36 Size bound. includeDrafting is a String defaulting to "false"
	 * and is passed on unparsed, so a value like "true" or "yes" is interpreted only by the
	 * delegate.
	 */
	@GET
	@Path("/{implID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ImplInfo getServiceImpl(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("implID") String implID,

			@QueryParam("includeDrafting") @DefaultValue("false") String includeDrafting)
			throws ServiceException {

		return this.delegate.getServiceImpl(context, implID, includeDrafting);

	}
}
