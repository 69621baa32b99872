/*
 * Manages the recycle bin under /dsoe-management/v1/recycle-services: paged listing, bulk and
 * single delete, update, listing the members of one entry, and recovery. Every method forwards its
 * validated parameters unchanged to the delegate and returns either its result or nothing. Entries
 * are addressed by a UUID-shaped id. The recover path names the same segment serviceID and also
 * caps it at 36 characters. Both list endpoints share the paging bounds (limit 1..1000, offset
 * 0..5,000,000) and the default sort.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.fasterxml.jackson.databind.JsonNode;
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
import com.huawei.dsoe.dsoemanagementservice.delegate.RecycleServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.DeleteResult;
import com.huawei.dsoe.dsoemanagementservice.model.RecoverReq;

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
 * Recycle bin of services. Paths and bounds follow the openapi recycle-services resource.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.RecycleServiceResource")
@Path("/dsoe-management/v1/recycle-services")
@Lazy(false)
@Target("RecycleServiceResource")
public class RecycleServiceResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private RecycleServiceResourceDelegate delegate;

	/**
	 * Defaults: limit 10, offset 0, sort intent.name, sortType asc.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public BatchQueryResult getRecycleServiceList(HttpContext context,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") @DefaultValue("intent.name") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@Size(min = 0, max = 1000) @QueryParam("filter") String filter)
			throws ServiceException {

		// filter has no default, so an omitted filter is unset when the delegate gets it, and its
		// 1000-character cap is the only check here. sortType has no bound, so any string, such as
		// desc or xyz, is passed on.
		return this.delegate.getRecycleServiceList(context, limit, offset, sort, sortType, filter);

	}

	/**
	 * ids is required and at most 8192 characters.
	 */
	@DEL
	@Consumes("application/json")
	@Produces("application/json")
	public DeleteResult deleteRecycleServices(HttpContext context,

			@Size(min = 0, max = 8192) @NotNull @QueryParam("ids") String ids)
			throws ServiceException {

		// DEL on the collection root with ids in the query string removes several entries in one
		// call. Nothing here splits or checks the entries inside ids, and the @Size minimum of 0
		// lets an empty ids value through.
		return this.delegate.deleteRecycleServices(context, ids);

	}

	/**
	 * The body is a raw JSON tree checked by the delegate.
	 */
	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public void updateRecycleService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("id") String id,

			@Valid @NotNull JsonNode recyclePutPara)
			throws ServiceException {

		// Returns nothing. The path id and the body go to the delegate together, and a null body
		// violates @NotNull because @Valid alone would let it pass.
		this.delegate.updateRecycleService(context, id, recyclePutPara);

	}

	/**
	 * Checks whether the service was cleared on this node and updates its clearing state.
	 */
	@DEL
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public void deleteRecycleService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("id") String id)
			throws ServiceException {

		// Shares its path with the PUT but uses DEL and takes no body. It returns nothing, so the
		// result of the clearing check does not appear in the response.
		this.delegate.deleteRecycleService(context, id);

	}

	/**
	 * Same paging and sort defaults as the list, without a filter.
	 */
	@GET
	@Path("/{id}/members")
	@Consumes("application/json")
	@Produces("application/json")
	public BatchQueryResult getRecycleMemberServiceList(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("id") String id,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") @DefaultValue("intent.name") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType)
			throws ServiceException {

		// id must match the UUID pattern, and omitted paging values fall back to their defaults.
		// For example, a bare GET on /{id}/members passes limit 10, offset 0, sort intent.name and
		// sortType asc.
		return this.delegate.getRecycleMemberServiceList(context, id, limit, offset, sort,
				sortType);

	}

	/**
	 * Recovers a service from the recycle bin.
	 */
	@POST
	@Path("/{serviceID}/recover")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID recoverService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @Size(min = 1, max = 36) @PathParam("serviceID") String serviceID,

			@Valid @NotNull RecoverReq recoverReq)
			throws ServiceException {

		// serviceID carries both the UUID pattern and a 1..36 size bound. The RecoverReq body is
		// required and is checked through @Valid. The delegate's CUDRspID is the response.
		return this.delegate.recoverService(context, serviceID, recoverReq);

	}
}
