/*
 * Offers service history under the /openapi prefix, mirroring the /dsoe-management history
 * resource. It lists BriefServiceHistory entries instead of full records and adds a lookup of the
 * service as of one request. Every handler hands its bound values unchanged to
 * ServiceHistorySiteResourceDelegate and returns its answer, and a ServiceException from the
 * delegate is not caught here. All three handlers name the service by a serviceID that must fit
 * the 36-character hex UUID pattern.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.PathParam;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceHistorySiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Site-side change history of services.
 */
@Service("com.huawei.dsoe.dsoemanagementservice.service.ServiceHistorySiteResource")
@Path("/openapi/dsoe-management/v1/service-history")
@Lazy(false)
@Target("ServiceHistorySiteResource")
public class ServiceHistorySiteResource {

	/**
	 * The delegate is a lazy proxy, resolved on the first call.
	 */
	@Autowired
	@Lazy
	private ServiceHistorySiteResourceDelegate delegate;

	/**
	 * Lists the change history of a service.
	 */
	@GET
	@Path("/{serviceID}")
	@Consumes("application/json")
	@Produces("application/json")
	public List<BriefServiceHistory> getServiceHistory(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID)
			throws ServiceException {

		// Returns the brief entries from this resource's own delegate, not the full
		// ServiceInformation list served on the non-openapi history path.
		return this.delegate.getServiceHistory(context, serviceID);

	}

	/**
	 * Rolls a service back to a history version; the body is required.
	 */
	@POST
	@Path("/{serviceID}/rollback")
	@Consumes("application/json")
	@Produces("application/json")
	public CUDRspID rollback2History(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@Valid @NotNull HisRollbackReq hisRollbackReq)
			throws ServiceException {

		// Follows the same contract as the other rollback handler: a pattern-checked serviceID
		// plus a required, validated HisRollbackReq body.
		return this.delegate.rollback2History(context, serviceID, hisRollbackReq);

	}

	/**
	 * Reads the service as it stood after the given request.
	 */
	@GET
	@Path("/{serviceID}/{requestID}")
	@Consumes("application/json")
	@Produces("application/json")
	public ServiceInformation queryServicePropertiesByRequestID(HttpContext context,

			@NotNull @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}") @PathParam("serviceID") String serviceID,

			@NotNull @PathParam("requestID") String requestID)
			throws ServiceException {

		// requestID is only required to be non-null and is not pattern-checked like serviceID. A
		// GET on two path segments reaches this handler, while a POST on /{serviceID}/rollback
		// goes to rollback2History because the HTTP methods differ.
		return this.delegate.queryServicePropertiesByRequestID(context, serviceID, requestID);

	}
}
