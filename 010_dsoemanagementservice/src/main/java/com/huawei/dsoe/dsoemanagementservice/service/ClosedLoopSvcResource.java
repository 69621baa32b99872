/*
 * Serves closed-loop records under /dsoe-management/v1/closed-loop-records: a paged, sorted and
 * filtered list, a single record, and four POST actions on a record (feasibility check, close,
 * execute, rollback). Each method only declares bounds on its parameters and passes them to the
 * delegate in the same order. It returns the delegate's result or lets its ServiceException
 * propagate. All per-record endpoints apply one rule to recordID: it is required, at most 36
 * characters and must match the hyphenated hex UUID pattern. The action endpoints take an optional
 * raw JsonNode body, so its content is left to the delegate rather than to a model type.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopSvcResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecords;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopAction;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecord;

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

/**
 * Closed-loop records of the v1 API. The bounds follow the v2 resource.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ClosedLoopSvcResource")
@Path("/dsoe-management/v1/closed-loop-records")
@Lazy(false)
@Target("ClosedLoopSvcResource")
public class ClosedLoopSvcResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ClosedLoopSvcResourceDelegate delegate;

	/**
	 * limit 1..1000 (default 10), offset 0..5,000,000 (default 0), sortType defaults to asc.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public BatchClosedLoopRecords getClosedLoopRecordList(HttpContext context,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sortField") String sortField,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@QueryParam("sortModel") String sortModel,

			@QueryParam("filters") String filters)
			throws ServiceException {

		// With no query string, the delegate receives limit 10, offset 0 and sortType asc, while
		// sortField, sortModel and filters stay unset. limit=1001 breaks the @Max bound and
		// offset=-1 breaks @Min. sortType carries no bound at all.
		return this.delegate.getClosedLoopRecordList(context, limit, offset, sortField, sortType,
				sortModel, filters);

	}

	/**
	 * recordID must be a 36-character UUID.
	 */
	@GET
	@Path("/{recordID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ClosedLoopRecord getClosedLoopRecord(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID)
			throws ServiceException {

		// The pattern alone fixes the length at 32 hex digits plus 4 hyphens, which is 36
		// characters and equals the @Size upper bound.
		return this.delegate.getClosedLoopRecord(context, recordID);

	}

	/**
	 * Checks which recovery actions can run; the body is optional.
	 */
	@POST
	@Path("/{recordID}/action-feasibility-check")
	@Consumes("application/json")
	@Produces("application/json")
	public List<ClosedLoopAction> checkActionFeasibility(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID,

			@Size(min = 0, max = 255) @QueryParam("action") String action,

			@Valid JsonNode reqPara)
			throws ServiceException {

		// action is an optional name of up to 255 characters. The body has @Valid but no @NotNull,
		// so the delegate has to cope with a request that carries no body.
		return this.delegate.checkActionFeasibility(context, recordID, action, reqPara);

	}

	/**
	 * Closes the closed-loop control of a record.
	 */
	@POST
	@Path("/{recordID}/close")
	@Consumes("application/json")
	@Produces("application/json")
	public void closeClosedLoopRecord(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID)
			throws ServiceException {

		// Returns nothing, so a caller sees only success or the ServiceException thrown by the
		// delegate.
		this.delegate.closeClosedLoopRecord(context, recordID);

	}

	/**
	 * Runs the selected recovery action; the body is optional.
	 */
	@POST
	@Path("/{recordID}/execute-action")
	@Consumes("application/json")
	@Produces("application/json")
	public ClosedLoopRecord executeAction(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID,

			@Size(min = 0, max = 255) @QueryParam("actionSelected") String actionSelected,

			@Valid JsonNode reqPara)
			throws ServiceException {

		// actionSelected is optional at up to 255 characters and is passed together with the raw
		// body. The delegate's ClosedLoopRecord becomes the response.
		return this.delegate.executeAction(context, recordID, actionSelected, reqPara);

	}

	/**
	 * Rolls back the recovery action; the body is optional.
	 */
	@POST
	@Path("/{recordID}/rollback-action")
	@Consumes("application/json")
	@Produces("application/json")
	public ClosedLoopRecord rollbackAction(HttpContext context,

			@NotNull @Size(min = 1, max = 36) @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("recordID") String recordID,

			@Valid JsonNode reqPara)
			throws ServiceException {

		// Unlike executeAction, rollback takes no action name, only the record id and the optional
		// body, and it answers with the delegate's ClosedLoopRecord.
		return this.delegate.rollbackAction(context, recordID, reqPara);

	}
}
