/*
 * Serves a GET health probe at /dsoe-management/v1/healthcheck by passing the request context and
 * the optional mode query value to a delegate and returning its HealthCheckInfo.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.HealthCheckResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.client.model.HealthCheckInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.HealthCheckResource")
@Path("/dsoe-management/v1/healthcheck")
@Lazy(false)
@Target("HealthCheckResource")
public class HealthCheckResource {

	@Autowired
	@Lazy
	private HealthCheckResourceDelegate delegate;

	/**
	 * No Consumes or Produces types and no default for mode are declared, so a request without
	 * mode reaches the delegate with no value chosen here.
	 */
	@GET
	public HealthCheckInfo healthCheck(HttpContext context,
			@QueryParam("mode") String mode) throws ServiceException {

		return this.delegate.healthCheck(context, mode);

	}
}
