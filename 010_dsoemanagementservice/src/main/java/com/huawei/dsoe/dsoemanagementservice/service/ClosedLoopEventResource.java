/*
 * Provides the REST endpoints under /dsoe-management/v1/report-event for closed-loop events: a
 * paged and sorted list, updating one event, reporting a batch, cleaning, and grouped statistics.
 * Each handler only passes its arguments, together with the HttpContext, to
 * ClosedLoopEventResourceDelegate. Validation annotations limit the inputs before the delegate is
 * called.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopEventResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopEvents;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.ClosedLoopEventResource")
@Path("/dsoe-management/v1/report-event")
@Lazy(false)
@Target(value = "ClosedLoopEventResource")
public class ClosedLoopEventResource {
	
	/**
	 * The lazy proxy delays looking up the delegate until the first request reaches this resource.
	 */
	@Autowired @Lazy
	private ClosedLoopEventResourceDelegate delegate;
	
	/**
	 * limit runs from 1 to 1000 and defaults to 10; offset runs from 0 to 5000000 and defaults to
	 * 0. sortType defaults to "asc" but is not limited to particular values here.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public BatchClosedLoopEvents getEventList(
			HttpContext context,
			@QueryParam("limit") @Max(value = 1000) @Min(value = 1) @DefaultValue("10") Integer limit,
			@QueryParam("offset") @Max(value = 5000000) @Min(value = 0) @DefaultValue("0") Integer offset,
			@QueryParam("sortField") @Size(min=0, max=255) String sortField,
			@QueryParam("sortType") @DefaultValue("asc") String sortType,
			@QueryParam("sortModel") String sortModel,
			@QueryParam("filters") String filters) throws ServiceException {
		// sortModel and filters are passed on as raw strings and are not parsed here.
		return delegate.getEventList(context, limit, offset, sortField, sortType, sortModel, filters);
	}
	
	/**
	 * The body must be a non-null JSON object. isNeedTrans is a String that defaults to "false",
	 * not a boolean.
	 */
	@PUT
	@Consumes("application/json")
	@Produces("application/json")
	public JsonNode updateEvent(
			HttpContext context,
			@NotNull @Valid JsonNode event,
			@QueryParam("isNeedTrans") @DefaultValue("false") String isNeedTrans) throws ServiceException {
		return delegate.updateEvent(context, event, isNeedTrans);
	}
	
	/**
	 * The body is a non-null list of raw event nodes. matchRuleMaxNum must be between 1 and 10 and
	 * defaults to 1.
	 */
	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public void reportEvent(
			HttpContext context,
			@NotNull @Valid List<JsonNode> events,
			@QueryParam("matchRuleMaxNum") @Max(value = 10) @Min(value = 1) @DefaultValue("1") Integer matchRuleMaxNum) throws ServiceException {
		// Returns no body; any result is only what the delegate does.
		delegate.reportEvent(context, events, matchRuleMaxNum);
	}
	
	/**
	 * Takes no body and no query parameters; only the request context reaches the delegate.
	 */
	@POST
	@Path("/clean")
	@Consumes("application/json")
    @Produces("application/json")
	public void cleanEvent(
			HttpContext context) throws ServiceException {
		delegate.cleanEvent(context);
	}
	
	/**
	 * groupBy is required and may be up to 255 characters, and an empty string passes; filters is
	 * optional.
	 */
	@GET
	@Path("/statistics")
	@Consumes("application/json")
    @Produces("application/json")
	public List<JsonNode> eventStatistics(
			HttpContext context,
			@NotNull @Size(min=0, max=255) @QueryParam("groupBy") String groupBy,
			@QueryParam("filters") String filters) throws ServiceException {
		return delegate.eventStatistics(context, groupBy, filters);
	}

}
