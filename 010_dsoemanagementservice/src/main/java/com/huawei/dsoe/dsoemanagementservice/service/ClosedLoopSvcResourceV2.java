/*
 * Provides the version 2 closed-loop API under /dsoe-management/v2: listing records, fetching one
 * record, reordering action priorities, running or rolling back an action on a record, and
 * creating a rule for a service type. Each handler passes its checked arguments, unchanged, to
 * ClosedLoopSvcResourceV2Delegate. Every recordID path parameter must match the hyphenated UUID
 * pattern.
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
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopSvcResourceV2Delegate;
import com.huawei.dsoe.dsoemanagementservice.model.ActionPriority;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecordsV2;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecordV2;
import com.huawei.dsoe.dsoemanagementservice.client.model.Rule;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.ClosedLoopSvcResourceV2")
@Path("/dsoe-management/v2")
@Lazy(false)
@Target(value = "ClosedLoopSvcResourceV2")
public class ClosedLoopSvcResourceV2 {
	
	/**
	 * The lazy proxy delays looking up the delegate until the first request reaches this resource.
	 */
	@Autowired @Lazy
	private ClosedLoopSvcResourceV2Delegate delegate;
	
	/**
	 * Uses the same paging limits as the event list: limit 1 to 1000 with default 10, offset 0 to
	 * 5000000 with default 0, and sortType defaulting to "asc".
	 */
	@GET
	@Path("/closed-loop-records")
	@Consumes("application/json")
    @Produces("application/json")
	public BatchClosedLoopRecordsV2 getClosedLoopRecordList(
			HttpContext context,
			@QueryParam("limit") @Max(value = 1000) @Min(value = 1) @DefaultValue("10") Integer limit,
			@QueryParam("offset") @Max(value = 5000000) @Min(value = 0) @DefaultValue("0") Integer offset,
			@QueryParam("sortField") @Size(min=0, max=255) String sortField,
			@QueryParam("sortType") @DefaultValue("asc") String sortType,
			@QueryParam("sortModel") String sortModel,
			@QueryParam("filters") String filters) throws ServiceException {
		// sortModel and filters reach the delegate as unparsed strings.
		return delegate.getClosedLoopRecordList(context, limit, offset, sortField, sortType, sortModel, filters);
	}
	
	/**
	 * The size limit of 1 to 36 adds nothing beyond the pattern, because a match is always exactly
	 * 36 characters (32 hex digits plus 4 hyphens).
	 */
	@GET
	@Path("/closed-loop-records/{recordID}")
	@Consumes("application/json")
    @Produces("application/json")
	public ClosedLoopRecordV2 getClosedLoopRecord(
			HttpContext context,
			@NotNull @Size(min=1, max=36) @Pattern(regexp="[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID) throws ServiceException {
		return delegate.getClosedLoopRecord(context, recordID);
	}
	
	@PUT
	@Path("/closed-loop-records/{recordID}/action-priority")
	@Consumes("application/json")
    @Produces("application/json")
	public void updateRecordRulePriority(
			HttpContext context,
			@NotNull @Size(min=1, max=36) @Pattern(regexp="[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID,
			@NotNull @Valid List<ActionPriority> actionList) throws ServiceException {
		// Returns no body once the delegate has stored the new priorities.
		delegate.updateRecordRulePriority(context, recordID, actionList);
	}
	
	@POST
	@Path("/closed-loop-records/{recordID}/execute-action")
	@Consumes("application/json")
    @Produces("application/json")
	public ClosedLoopRecordV2 executeAction(
			HttpContext context,
			@NotNull @Size(min=1, max=36) @Pattern(regexp="[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID,
			@NotNull @QueryParam("ruleName") @Size(min=0, max=255) String ruleName,
			@QueryParam("actionSelected") @Size(min=0, max=255) String actionSelected,
			@Valid JsonNode reqPara) throws ServiceException {
		// Returns the record that the delegate gives back after running the action.
		return delegate.executeAction(context, recordID, ruleName, actionSelected, reqPara);
	}
	
	/**
	 * The body is optional here too, so reqPara may be null when it reaches the delegate.
	 */
	@POST
	@Path("/closed-loop-records/{recordID}/rollback-action")
	@Consumes("application/json")
    @Produces("application/json")
	public ClosedLoopRecordV2 rollbackAction(
			HttpContext context,
			@NotNull @Size(min=1, max=36) @Pattern(regexp="[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID,
			@Valid JsonNode reqPara) throws ServiceException {
		return delegate.rollbackAction(context, recordID, reqPara);
	}
	
	/**
	 * serviceType must be 1 to 255 characters, and the Rule body is required and checked through
	 * its own constraints.
	 */
	@POST
	@Path("/service-type/{serviceType}/rules")
	@Consumes("application/json")
    @Produces("application/json")
	public void createRule(
			HttpContext context,
			@NotNull @Size(min=1, max=255) @PathParam("serviceType") String serviceType,
			@NotNull @Valid Rule rule) throws ServiceException {
		// Returns no body; the new rule is saved only through the delegate.
		delegate.createRule(context, serviceType, rule);
	}

}
