/*
 * Takes batches of FM alarms POSTed to /dsoe-management/v1/closed-loop-fmsubscribe/handler and
 * passes them to ClosedLoopFMResourceDelegate, without sending a response body.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopFMResourceDelegate;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.ClosedLoopFMResource")
@Path("/dsoe-management/v1/closed-loop-fmsubscribe/handler")
@Lazy(false)
@Target(value = "ClosedLoopFMResource")
public class ClosedLoopFMResource {
	
	/**
	 * The lazy proxy means the delegate bean is looked up on the first alarm batch, not when this
	 * resource is created.
	 */
	@Autowired @Lazy
	private ClosedLoopFMResourceDelegate delegate;
	
	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public void handleFmAlarms(
			HttpContext context,
			@NotNull @Valid List<JsonNode> fmAlarms) throws ServiceException {
		// Each alarm stays a raw JsonNode and is read by the delegate.
		delegate.handleFmAlarms(context, fmAlarms);
	}

}
