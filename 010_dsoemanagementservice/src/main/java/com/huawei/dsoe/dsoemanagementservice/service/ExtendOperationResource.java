/*
 * Exposes one URL, /dsoe-management/v1/extend-operation, under GET, PUT, POST, DEL and PATCH, and
 * forwards each request untouched to a delegate bean. The framework binds no parameters or body
 * here. Each handler hands over the whole HttpContext, so the delegate must read path, query and
 * body from it. The return type Object leaves the response shape entirely to the delegate.
 */
package com.huawei.dsoe.dsoemanagementservice.service;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.Consumes;
import com.huawei.bsp.roa.annotation.DEL;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.PATCH;
import com.huawei.bsp.roa.annotation.POST;
import com.huawei.bsp.roa.annotation.PUT;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.Produces;
import com.huawei.bsp.roa.annotation.Target;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ExtendOperationResourceDelegate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("com.huawei.dsoe.dsoemanagementservice.service.ExtendOperationResource")
@Path("/dsoe-management/v1/extend-operation")
@Lazy(false)
@Target("ExtendOperationResource")
public class ExtendOperationResource {
	
	/**
	 * Spring injects a lazy-resolving proxy here, so the delegate bean is looked up on the first
	 * request rather than when this eagerly created resource starts.
	 */
	@Autowired
	@Lazy
	private ExtendOperationResourceDelegate delegate;

	@GET
	@Consumes("application/json")
	@Produces("application/json")
	public Object extendOperationGet(HttpContext context)
			throws ServiceException {
		// A ServiceException from the delegate propagates unchanged to the framework; nothing is
		// caught or wrapped here.
		return this.delegate.extendOperationGet(context);

	}

	@PUT
	@Consumes("application/json")
	@Produces("application/json")
	public Object extendOperationPut(HttpContext context)
			throws ServiceException {
		return this.delegate.extendOperationPut(context);

	}

	@POST
	@Consumes("application/json")
	@Produces("application/json")
	public Object extendOperationPost(HttpContext context)
			throws ServiceException {
		return this.delegate.extendOperationPost(context);

	}

	@DEL
	@Consumes("application/json")
	@Produces("application/json")
	public Object extendOperationDelete(HttpContext context)
			throws ServiceException {
		return this.delegate.extendOperationDelete(context);

	}

	@PATCH
	@Consumes("application/json")
	@Produces("application/json")
	public Object extendOperationPatch(HttpContext context)
			throws ServiceException {
		return this.delegate.extendOperationPatch(context);

	}
}
