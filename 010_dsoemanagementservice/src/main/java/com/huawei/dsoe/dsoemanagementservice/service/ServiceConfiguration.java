/*
 * Manages configuration entries keyed by a domain and a name under
 * /dsoe-management/v1/configurations. A collection GET pages through entries, PUT and POST take a
 * full ConfigInfo body for update and registration, and GET and DEL on /{domain}/{name} address
 * one entry. All lookup and storage happens in the delegate; these handlers only bind and
 * constrain the arguments.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceConfigurationDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ConfigInfoList;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceConfiguration")
@Path("/dsoe-management/v1/configurations")
@Lazy(false)
@Target("ServiceConfiguration")
public class ServiceConfiguration {

	@Autowired
	@Lazy
	private ServiceConfigurationDelegate delegate;

	/**
	 * No Consumes type is declared, since this call binds no body. limit defaults to 10 within 1
	 * to 1000 and offset to 0 within 0 to 5000000. The query key is filters, plural, up to 2048
	 * characters.
	 */
	@GET
	@Produces("application/json")
	public ConfigInfoList getAll(HttpContext context,

			@Max(1000) @Min(1) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Max(5000000) @Min(0) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 2048) @QueryParam("filters") String filters)
			throws ServiceException {

		return this.delegate.getAll(context, limit, offset, filters);

	}

	/**
	 * Update returns the resulting ConfigInfo from the delegate, while register below returns
	 * nothing.
	 */
	@PUT
	@Consumes("application/json")
	@Produces("application/json")
	public ConfigInfo update(HttpContext context,

			@Valid @NotNull ConfigInfo cfgInfo) throws ServiceException {

		return this.delegate.update(context, cfgInfo);

	}

	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public void register(HttpContext context,

			@Valid @NotNull ConfigInfo cfgInfo) throws ServiceException {

		this.delegate.register(context, cfgInfo);

	}

	/**
	 * domain must be 1 to 128 characters and name 1 to 255, both required; delete below declares
	 * the same limits for the same key.
	 */
	@GET
	@Path("/{domain}/{name}")
	@Produces("application/json")
	public ConfigInfo get(HttpContext context,

			@Size(min = 1, max = 128) @NotNull @PathParam("domain") String domain,

			@Size(min = 1, max = 255) @NotNull @PathParam("name") String name)
			throws ServiceException {

		return this.delegate.get(context, domain, name);

	}

	/**
	 * Delete returns a ConfigInfo supplied by the delegate rather than returning nothing.
	 */
	@DEL
	@Path("/{domain}/{name}")
	@Produces("application/json")
	public ConfigInfo delete(HttpContext context,

			@Size(min = 1, max = 128) @NotNull @PathParam("domain") String domain,

			@Size(min = 1, max = 255) @NotNull @PathParam("name") String name)
			throws ServiceException {

		return this.delegate.delete(context, domain, name);

	}
}
