/*
 * Routes every extension REST call, whatever its HTTP method, to RestPluginExector.execRestMethod
 * with the HttpContext unchanged, and returns the executor's result as is. Both the component and
 * its executor field are marked lazy, so the executor is only resolved when it is first used.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ExtendOperationResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.plugin.RestPluginExector;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ExtendOperationResourceDelegateImpl implements ExtendOperationResourceDelegate {
    @Resource
    @Lazy
    private RestPluginExector restPluginExector;

    @Override
    public Object extendOperationGet(HttpContext context) throws ServiceException {
        // GET, PUT, POST, DELETE and PATCH all make this same call, so any behaviour that depends
        // on the method has to come from the executor reading the context.
        return restPluginExector.execRestMethod(context);
    }

    @Override
    public Object extendOperationPut(HttpContext context) throws ServiceException {
        return restPluginExector.execRestMethod(context);
    }

    @Override
    public Object extendOperationPost(HttpContext context) throws ServiceException {
        return restPluginExector.execRestMethod(context);
    }

    @Override
    public Object extendOperationDelete(HttpContext context) throws ServiceException {
        return restPluginExector.execRestMethod(context);
    }

    @Override
    public Object extendOperationPatch(HttpContext context) throws ServiceException {
        return restPluginExector.execRestMethod(context);
    }
}
