/*
 * Serves GET /dsoe-management/v1/service-topology/{serviceID}, which returns a service's topology
 * as a JSON tree. The class keeps no state and does no work itself. It passes the HttpContext and
 * the id to ServiceTopologyDelegate and returns that result unchanged, so the shape of the tree is
 * set by the delegate alone.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceTopologyDelegate;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Topology of services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceTopology")
@Path("/dsoe-management/v1/service-topology")
@Lazy(false)
@Target("ServiceTopology")
public class ServiceTopology {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceTopologyDelegate delegate;

	/**
	 * The topology is answered as an untyped JSON tree.
	 */
	@GET
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public JsonNode getServiceTopology(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID)
			throws ServiceException {

		// Uses the same UUID pattern as ServiceSiteResource. An id like
		// 3f2a9c10-7b4e-4d21-9a0f-1c2b3d4e5f60 passes, while the same 32 hex digits without
		// hyphens do not.
		return this.delegate.getServiceTopology(context, serviceID);

	}
}
