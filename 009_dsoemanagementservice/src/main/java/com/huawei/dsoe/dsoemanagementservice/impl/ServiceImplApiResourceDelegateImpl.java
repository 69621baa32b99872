package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplApiResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.client.model.ImplInfo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * openapi interface service implementation resource implementation
 * 
 */
@Component
@org.springframework.context.annotation.Lazy
public class ServiceImplApiResourceDelegateImpl implements ServiceImplApiResourceDelegate {
    
    /**
     * service implementation resource implementation
     */
    @Resource
    @org.springframework.context.annotation.Lazy
    private ServiceImplResourceDelegate serviceImplResourceDelegate;
    
    /**
     * query the service implementation according to the instance implementation id
     * 
     * @param context
     *            HttpContext
     * @param implID
     *            service implementation id
     * @param includeDrafting
     *            whether the draft is included in the return results
     * @return service implementation information
     * @throws ServiceException
     *             exception
     */
    @Override
    public ImplInfo getServiceImpl(final HttpContext context, final String implID,
        final String includeDrafting)
            throws ServiceException {
        // The inner-model delegate applies the draft flag, the existence check and any extension
        // processing.
        com.huawei.dsoe.innermodel.api.ImplInfo implInfo =
            serviceImplResourceDelegate.getServiceImpl(context, implID, includeDrafting);
        // A JSON round trip converts the inner-model ImplInfo into the API ImplInfo of the same
        // simple name. Only fields that serialize under matching JSON names carry over.
        return JsonUtil.fromJson(JsonUtil.toJson(implInfo), ImplInfo.class);
    }
    
}
