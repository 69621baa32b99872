/*
 * Serves GET /dsoe-management/v1/calcworkplan/{implID}, returning the WorkPlan of one service
 * implementation as JSON. The class keeps no state. It forwards the HttpContext and implID to
 * WorkPlanServiceDelegate and returns its result, so any ServiceException comes from there.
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
import com.huawei.dsoe.dsoemanagementservice.client.model.WorkPlan;
import com.huawei.dsoe.dsoemanagementservice.delegate.WorkPlanServiceDelegate;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Work plans of service implementations.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.WorkPlanService")
@Path("/dsoe-management/v1/calcworkplan")
@Lazy(false)
@Target("WorkPlanService")
public class WorkPlanService {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private WorkPlanServiceDelegate delegate;

	/**
	 * implID must be a 36-character UUID.
	 */
	@GET
	@Path("/{implID}")
	@Consumes("application/json")
	@Produces("application/json")
	public WorkPlan getBusinessWorkPlan(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("implID") String implID)
			throws ServiceException {

		// The pattern alone fixes the length at 36, which is 32 hex digits plus 4 hyphens and the
		// top of the 1 to 36 size range. For example, 3f2a9c10-7b4e-4d21-9a0f-1c2b3d4e5f60 passes,
		// while a 35-character id fails the pattern even though it meets @Size.
		return this.delegate.getBusinessWorkPlan(context, implID);

	}
}
