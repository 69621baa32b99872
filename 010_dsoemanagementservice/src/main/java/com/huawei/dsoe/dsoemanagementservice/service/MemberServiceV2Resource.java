/*
 * Provides read-only listing and lookup of member services under
 * /dsoe-management/v2/memberservices, each call forwarded as is to a delegate. The list endpoint
 * carries paging and filter values, and the single lookup takes a UUID-shaped id. Constraints on
 * these parameters are declared here, while the querying itself happens in the delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DefaultValue;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.QueryParam;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.MemberServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.MemberServiceV2Resource")
@Path("/dsoe-management/v2/memberservices")
@Lazy(false)
@Target("MemberServiceV2Resource")
public class MemberServiceV2Resource {

	@Autowired
	@Lazy
	private MemberServiceV2ResourceDelegate delegate;

	/**
	 * Paging defaults to limit 10 and offset 0 when absent, within declared ranges of 1 to 1000
	 * and 0 to 5000000, so limit=1000&offset=4999000 is in range. ids may be up to 8192 characters
	 * and, having no NotNull, may be left out. nodeType and filter carry no constraints.
	 */
	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public BatchQueryResult getMemberServiceList(HttpContext context,

			@Size(min = 0, max = 8192) @QueryParam("ids") String ids,

			@QueryParam("nodeType") String nodeType,

			@QueryParam("filter") String filter,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset)
			throws ServiceException {

		return this.delegate.getMemberServiceList(context, ids, nodeType,
				filter, limit, offset);

	}

	/**
	 * serviceID must match the 8-4-4-4-12 hex layout, 36 characters in all, in either letter case,
	 * e.g. 123e4567-e89b-12d3-a456-426614174000.
	 */
	@GET
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ServiceInformation getMemberService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID)
			throws ServiceException {

		return this.delegate.getMemberService(context, serviceID);

	}
}
