/*
 * Serves one read-only REST call, GET /openapi/dsoe-management/v1/services/{serviceID}, which
 * returns a service's ServiceInformation as JSON. The resource keeps no state. It hands the
 * HttpContext and the id straight to ServiceSiteResourceDelegate and returns what it gets, so
 * lookups and any ServiceException come from the delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Site-side services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceSiteResource")
@Path("/openapi/dsoe-management/v1/services")
@Lazy(false)
@Target("ServiceSiteResource")
public class ServiceSiteResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceSiteResourceDelegate delegate;

	/**
	 * Reads a service.
	 */
	@GET
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ServiceInformation getService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID)
			throws ServiceException {

		// The declared pattern admits only the 8-4-4-4-12 hex UUID form, in either letter case,
		// e.g. 3f2a9c10-7b4e-4d21-9a0f-1c2b3d4e5f60. @Pattern matches the whole string, so a UUID
		// with extra text around it fails.
		return this.delegate.getService(context, serviceID);

	}
}
