/*
 * Manages services and their nested sub-services under /dsoe-management/v1/services through a
 * three-level path: /{serviceID}, then /{l2SubServices}/{l2SubServiceID}, then
 * /{l3SubServices}/{l3SubServiceID}. At each level the collection path supports listing and
 * creating, and the item path supports reading, changing and deleting; the top-level service also
 * accepts PUT. Every handler passes its bound values in declaration order to
 * ServiceResourceDelegate and returns its result unchanged. Only serviceID is checked against the
 * hex UUID pattern; the sub-service segments are required but passed on as written.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.PATCH;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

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
 * Services and their level-2 and level-3 sub-services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceResource")
@Path("/dsoe-management/v1/services")
@Lazy(false)
@Target("ServiceResource")
public class ServiceResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceResourceDelegate delegate;

	/**
	 * serviceType is required. Defaults: limit 10, offset 0, sort intent.name, sortType asc.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public BatchQueryResult getServiceList(HttpContext context,

			@NotNull @Size(min = 1, max = 255) @QueryParam("serviceType") String serviceType,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") @DefaultValue("intent.name") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@Size(min = 1, max = 11) @QueryParam("serviceTypeVersion") String serviceTypeVersion,

			@Size(min = 0, max = 2048) @QueryParam("filter") String filter)
			throws ServiceException {

		// Defaults apply only when a parameter is absent, so a bare request with just serviceType
		// becomes limit 10, offset 0, sort intent.name and sortType asc. Values that are sent must
		// fall in range: limit 1 to 1000 and offset 0 to 5000000, so limit=0 or limit=1001
		// violates the constraints. serviceTypeVersion has no default and, when given, must be 1
		// to 11 characters. sortType carries no size or value check.
		return this.delegate.getServiceList(context, serviceType, limit, offset, sort, sortType,
				serviceTypeVersion, filter);

	}

	/**
	 * The body is required and validated.
	 */
	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID createService(HttpContext context,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// Unlike the item routes, no serviceID is bound here. The delegate's CUDRspID is returned
		// unchanged.
		return this.delegate.createService(context, serviceReqPara);

	}

	/**
	 * isSimple is a string that defaults to "false".
	 */
	@GET
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ServiceInformation getService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@QueryParam("isSimple") @DefaultValue("false") String isSimple)
			throws ServiceException {

		// isSimple is passed as raw text, so values like "true", "FALSE" or "yes" all reach the
		// delegate unparsed. A hex ID with the wrong grouping fails the serviceID pattern.
		return this.delegate.getService(context, serviceID, isSimple);

	}

	/**
	 * Replaces the service; the body is required.
	 */
	@PUT
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID putUpdateService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// PUT and PATCH on this path take the same validated ServiceReqPara. Only the delegate
		// method called, putUpdateService here, separates a full replacement from a partial
		// change.
		return this.delegate.putUpdateService(context, serviceID, serviceReqPara);

	}

	/**
	 * customizedParam is at most 2048 characters; the other flags are passed on as given.
	 */
	@DEL
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID deleteService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam,

			@QueryParam("toRecycleBin") String toRecycleBin,

			@QueryParam("dryrunAction") String dryrunAction,

			@QueryParam("onlyDB") String onlyDB)
			throws ServiceException {

		// toRecycleBin, dryrunAction and onlyDB have no defaults, so each absent flag reaches the
		// delegate as null. customizedParam may be empty, and null also passes its size limit.
		return this.delegate.deleteService(context, serviceID, customizedParam, toRecycleBin,
				dryrunAction, onlyDB);

	}

	/**
	 * Changes part of the service; the body is required.
	 */
	@PATCH
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID patchUpdateService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// Shares its path with getService, putUpdateService and deleteService. Only the PATCH
		// method routes a request here, and it requires a ServiceReqPara body.
		return this.delegate.patchUpdateService(context, serviceID, serviceReqPara);

	}

	/**
	 * Lists level-2 sub-services; limit 10 and offset 0 by default.
	 */
	@GET
	@Path("/{serviceID}/{l2SubServices}")
	@Consumes("application/json")
	@Produces("application/json")
	public BatchSubServiceQueryResult getL2SubServiceList(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@QueryParam("sortSubServiceType") String sortSubServiceType,

			@Size(min = 0, max = 2048) @QueryParam("filter") String filter)
			throws ServiceException {

		// Unlike the top-level list, sort has no default here, so an absent sort arrives as null
		// while sortType still falls back to asc. limit and offset keep their ranges of 1 to 1000
		// and 0 to 5000000, and sortSubServiceType is unchecked.
		return this.delegate.getL2SubServiceList(context, serviceID, l2SubServices, limit, offset,
				sort, sortType, sortSubServiceType, filter);

	}

	/**
	 * Creates a level-2 sub-service.
	 */
	@POST
	@Path("/{serviceID}/{l2SubServices}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID createL2SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// The l2SubServices segment is only required to be non-null and is passed on as written. A
		// POST to the same path as the level-2 list creates a sub-service instead of listing them.
		return this.delegate.createL2SubService(context, serviceID, l2SubServices, serviceReqPara);

	}

	/**
	 * Reads a level-2 sub-service.
	 */
	@GET
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public JsonNode getL2SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID)
			throws ServiceException {

		// The sub-service comes back as an untyped JsonNode, not a model class, so its shape is
		// whatever the delegate builds. Of the three path values, only serviceID is
		// pattern-checked.
		return this.delegate.getL2SubService(context, serviceID, l2SubServices, l2SubServiceID);

	}

	/**
	 * Deletes a level-2 sub-service.
	 */
	@DEL
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID deleteL2SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID,

			@QueryParam("intentProvisonState") String intentProvisonState,

			@QueryParam("requestID") String requestID,

			@QueryParam("reqTimeout") Integer reqTimeout,

			@QueryParam("isAutoRollback") String isAutoRollback,

			@QueryParam("reqComment") String reqComment,

			@QueryParam("preDraftingImplID") String preDraftingImplID,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam)
			throws ServiceException {

		// All seven query values are optional, and absent ones reach the delegate as null; that
		// includes reqTimeout, since it is a boxed Integer. Only customizedParam is limited, to
		// 2048 characters. reqTimeout has no range check here, so zero or a negative number is
		// handed on.
		return this.delegate.deleteL2SubService(context, serviceID, l2SubServices, l2SubServiceID,
				intentProvisonState, requestID, reqTimeout, isAutoRollback, reqComment,
				preDraftingImplID, customizedParam);

	}

	/**
	 * Changes a level-2 sub-service.
	 */
	@PATCH
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID patchL2SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// Takes the same required ServiceReqPara body as the top-level patch, with the three path
		// values identifying the level-2 sub-service.
		return this.delegate.patchL2SubService(context, serviceID, l2SubServices, l2SubServiceID,
				serviceReqPara);

	}

	/**
	 * Lists level-3 sub-services; limit 10 and offset 0 by default.
	 */
	@GET
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}")
	@Consumes("application/json")
	@Produces("application/json")
	public BatchSubServiceQueryResult getL3SubServiceList(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID,

			@NotNull @PathParam("l3SubServices") String l3SubServices,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@QueryParam("sortSubServiceType") String sortSubServiceType,

			@Size(min = 0, max = 2048) @QueryParam("filter") String filter)
			throws ServiceException {

		// Follows the level-2 list contract with one more path level: four path values come first,
		// then limit and offset in the same 1 to 1000 and 0 to 5000000 ranges. There is again no
		// default sort.
		return this.delegate.getL3SubServiceList(context, serviceID, l2SubServices, l2SubServiceID,
				l3SubServices, limit, offset, sort, sortType, sortSubServiceType, filter);

	}

	/**
	 * Creates a level-3 sub-service.
	 */
	@POST
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID createL3SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID,

			@NotNull @PathParam("l3SubServices") String l3SubServices,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// The four path values locate the level-3 collection under its level-2 parent. A POST on
		// the same path as the level-3 list creates a sub-service and requires a validated body.
		return this.delegate.createL3SubService(context, serviceID, l2SubServices, l2SubServiceID,
				l3SubServices, serviceReqPara);

	}

	/**
	 * Reads a level-3 sub-service.
	 */
	@GET
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public JsonNode getL3SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID,

			@NotNull @PathParam("l3SubServices") String l3SubServices,

			@NotNull @PathParam("l3SubServiceID") String l3SubServiceID)
			throws ServiceException {

		// Five path values select the item, and only serviceID among them has a format check. Like
		// the level-2 read, the result is an untyped JsonNode.
		return this.delegate.getL3SubService(context, serviceID, l2SubServices, l2SubServiceID,
				l3SubServices, l3SubServiceID);

	}

	/**
	 * Deletes a level-3 sub-service.
	 */
	@DEL
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID deleteL3SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID,

			@NotNull @PathParam("l3SubServices") String l3SubServices,

			@NotNull @PathParam("l3SubServiceID") String l3SubServiceID,

			@QueryParam("intentProvisonState") String intentProvisonState,

			@QueryParam("requestID") String requestID,

			@QueryParam("reqTimeout") Integer reqTimeout,

			@QueryParam("isAutoRollback") String isAutoRollback,

			@QueryParam("reqComment") String reqComment,

			@QueryParam("preDraftingImplID") String preDraftingImplID,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam)
			throws ServiceException {

		// Takes the same optional query values as the level-2 delete, each null when absent, and
		// passes them after the five path values in their declared order.
		return this.delegate.deleteL3SubService(context, serviceID, l2SubServices, l2SubServiceID,
				l3SubServices, l3SubServiceID, intentProvisonState, requestID, reqTimeout,
				isAutoRollback, reqComment, preDraftingImplID, customizedParam);

	}

	/**
	 * Changes a level-3 sub-service.
	 */
	@PATCH
	@Path("/{serviceID}/{l2SubServices}/{l2SubServiceID}/{l3SubServices}/{l3SubServiceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID patchL3SubService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("l2SubServices") String l2SubServices,

			@NotNull @PathParam("l2SubServiceID") String l2SubServiceID,

			@NotNull @PathParam("l3SubServices") String l3SubServices,

			@NotNull @PathParam("l3SubServiceID") String l3SubServiceID,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		// The deepest patch passes the five path values and the required ServiceReqPara body in
		// declaration order, and returns the delegate's CUDRspID unchanged.
		return this.delegate.patchL3SubService(context, serviceID, l2SubServices, l2SubServiceID,
				l3SubServices, l3SubServiceID, serviceReqPara);

	}
}
