/*
 * Serves the service orchestration API under /v1/intent/service-orchestration. It lists
 * implementation nodes and services, and supports create, read, PUT update, PATCH update and
 * delete of one service by id. Each handler only declares the route, parameter constraints and
 * defaults, then passes its arguments in order to the delegate and returns its result. The create,
 * PUT and PATCH calls take the same ServiceReqPara body, and every write, including delete,
 * returns a CUDRspID from the delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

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
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceApiResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceImplQueryResult;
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

@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceApiResource")
@Path("/v1/intent/service-orchestration")
@Lazy(false)
@Target("ServiceApiResource")
public class ServiceApiResource {

	/**
	 * This is a lazy proxy; the delegate bean is resolved on the first call rather than at startup
	 * of this eagerly created resource.
	 */
	@Autowired
	@Lazy
	private ServiceApiResourceDelegate delegate;

	/**
	 * nodeType is required and up to 255 characters. limit defaults to 10 within 1 to 1000, offset
	 * to 0 within 0 to 5000000, sortType to "asc" and needCount to true. Unlike the service list
	 * below, sort has no default here, so a request without it passes no sort value to the
	 * delegate.
	 */
	@GET
	@Path("/service-implementation-nodes")
	@Consumes("application/json")
	@Produces("application/json")
	public BatchSubServiceImplQueryResult getSubServiceImpls(HttpContext context,

			@NotNull @Size(min = 0, max = 255) @QueryParam("nodeType") String nodeType,

			@Size(min = 0, max = 2048) @QueryParam("filter") String filter,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@QueryParam("needCount") @DefaultValue("true") Boolean needCount)
			throws ServiceException {

		return this.delegate.getSubServiceImpls(context, nodeType, filter,
				limit, offset, sort, sortType, needCount);

	}

	/**
	 * With no query values, the delegate sees limit 10, offset 0, sort "intent.name" and sortType
	 * "asc". serviceType and serviceTypeVersion declare a minimum length of 1 but are not NotNull,
	 * so they may be left out, whereas an empty value such as serviceTypeVersion= breaks that
	 * minimum. serviceTypeVersion allows at most 11 characters.
	 */
	@GET
	@Path("/services")
	@Consumes("application/json")
	@Produces("application/json")
	public BatchQueryResult getServiceList(HttpContext context,

			@Min(1) @Max(1000) @QueryParam("limit") @DefaultValue("10") Integer limit,

			@Min(0) @Max(5000000) @QueryParam("offset") @DefaultValue("0") Integer offset,

			@Size(min = 0, max = 255) @QueryParam("sort") @DefaultValue("intent.name") String sort,

			@QueryParam("sortType") @DefaultValue("asc") String sortType,

			@Size(min = 1, max = 255) @QueryParam("serviceType") String serviceType,

			@Size(min = 1, max = 11) @QueryParam("serviceTypeVersion") String serviceTypeVersion,

			@Size(min = 0, max = 2048) @QueryParam("filter") String filter)
			throws ServiceException {

		return this.delegate.getServiceList(context, limit, offset, sort,
				sortType, serviceType, serviceTypeVersion, filter);

	}

	/**
	 * Create takes the whole ServiceReqPara body, declared NotNull and Valid, so the model's own
	 * field constraints are declared for checking as well.
	 */
	@POST
	@Path("/services")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID createService(HttpContext context,

			@Valid @NotNull ServiceReqPara serviceReqPara) throws ServiceException {

		return this.delegate.createService(context, serviceReqPara);

	}

	/**
	 * isSimple is a String defaulting to "false" and passed through unparsed, so the delegate
	 * alone decides what any value means.
	 */
	@GET
	@Path("/services/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ServiceInformation getService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@QueryParam("isSimple") @DefaultValue("false") String isSimple)
			throws ServiceException {

		return this.delegate.getService(context, serviceID, isSimple);

	}

	/**
	 * PUT and PATCH on this path share the same body type and id rule; only the HTTP verb and the
	 * delegate method they reach differ.
	 */
	@PUT
	@Path("/services/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID putUpdateService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		return this.delegate.putUpdateService(context, serviceID, serviceReqPara);

	}

	/**
	 * customizedParam is an optional query value up to 2048 characters, and this handler binds no
	 * request body.
	 */
	@DEL
	@Path("/services/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID deleteService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Size(min = 0, max = 2048) @QueryParam("customizedParam") String customizedParam)
			throws ServiceException {

		return this.delegate.deleteService(context, serviceID, customizedParam);

	}

	@PATCH
	@Path("/services/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID patchUpdateService(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull ServiceReqPara serviceReqPara)
			throws ServiceException {

		return this.delegate.patchUpdateService(context, serviceID,
				serviceReqPara);

	}
}
