/*
 * Manages recycled services under /openapi/dsoe-management/v1/recycle-services: paged listing,
 * batch delete by an id list, update of one entry from raw JSON, paged listing of one entry's
 * members, and recovery of one entry. Every handler only binds and constrains parameters, then
 * hands them in the same order to the delegate, which does the work and supplies the result. A
 * ServiceException from it passes straight through.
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
import com.huawei.dsoe.dsoemanagementservice.delegate.RecycleServiceSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryRecycleResult;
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

@Service("com.huawei.dsoe.dsoemanagementservice.service.RecycleServiceSiteResource")
@Path("/openapi/dsoe-management/v1/recycle-services")
@Lazy(false)
@Target("RecycleServiceSiteResource")
public class RecycleServiceSiteResource {

	/**
	 * This is a lazy proxy; the real delegate bean is fetched on first use, not when this resource
	 * is created at startup.
	 */
	@Autowired
	@Lazy
	private RecycleServiceSiteResourceDelegate delegate;

	/**
	 * When absent, limit becomes 10, offset 0, sort "intent.name" and sortType "asc"; filter has
	 * no default and allows at most 1000 characters. sortType has no length or value constraint
	 * here, so any string reaches the delegate.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public BatchQueryRecycleResult getRecycleServiceList(HttpContext context,

			@Max(1000) @Min(1) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Max(5000000) @Min(0) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") @DefaultValue("intent.name") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@Size(min = 0, max = 1000) @QueryParam("filter") String filter)
			throws ServiceException {

		return this.delegate.getRecycleServiceList(context, limit, offset,
				sort, sortType, filter);

	}

	/**
	 * Unlike the list endpoints, ids is declared NotNull here, so a DELETE without an ids query
	 * value breaks the declared constraints. The string may hold up to 8192 characters.
	 */
	@DEL
	@Consumes("application/json")
	@Produces("application/json")
	public DeleteResult deleteRecycleServices(HttpContext context,

			@Size(min = 0, max = 8192) @NotNull @QueryParam("ids") String ids)
			throws ServiceException {

		return this.delegate.deleteRecycleServices(context, ids);

	}

	/**
	 * The body arrives as an untyped JsonNode, so the meaning of its fields is left to the
	 * delegate. The method returns void, so no result object comes back from here.
	 */
	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	@Produces("application/json")
	public void updateRecycleService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("id") String id,

			@Valid @NotNull JsonNode recyclePutPara) throws ServiceException {

		this.delegate.updateRecycleService(context, id, recyclePutPara);

	}

	/**
	 * Uses the same paging and sort defaults as the top-level list but has no filter parameter; id
	 * is the UUID-shaped recycled entry whose members are listed.
	 */
	@GET
	@Path("/{id}/members")
	@Consumes("application/json")
	@Produces("application/json")
	public BatchQueryRecycleResult getRecycleMemberServiceList(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("id") String id,

			@Max(1000) @Min(1) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Max(5000000) @Min(0) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") @DefaultValue("intent.name") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType)
			throws ServiceException {

		return this.delegate.getRecycleMemberServiceList(context, id, limit,
				offset, sort, sortType);

	}

	/**
	 * Besides the UUID pattern, serviceID carries a 1 to 36 length limit, which any matching value
	 * meets since the pattern fixes 36 characters. The RecoverReq body is declared NotNull and
	 * Valid, so constraints inside that model are also declared for checking.
	 */
	@POST
	@Path("/{serviceID}/recover")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID recoverService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @Size(min = 1, max = 36) @PathParam("serviceID") String serviceID,

			@Valid @NotNull RecoverReq recoverReq) throws ServiceException {

		return this.delegate.recoverService(context, serviceID, recoverReq);

	}
}
