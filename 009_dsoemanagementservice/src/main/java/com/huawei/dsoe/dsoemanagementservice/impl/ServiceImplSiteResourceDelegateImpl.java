package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceImplSiteResourceDelegate;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * interface side service implementation resource interface
 */
@Component
@org.springframework.context.annotation.Lazy
public class ServiceImplSiteResourceDelegateImpl implements ServiceImplSiteResourceDelegate {
    
    /**
     * The field is typed to the concrete class rather than the interface. Lazy injection defers
     * resolving it until first use.
     */
    @Autowired
    @org.springframework.context.annotation.Lazy
    private ServiceImplResourceDelegateImpl serviceImplResourceDelegate;
    
    /**
     * Query service implementation according to instance implementation ID
     * 
     *@param context
     *             HttpContext
     * @param implID
     *            service implementation id
     * @param includeDrafting
     *            parameters who can indicate the inclusion of draft in the return results
     * @return service implementation information
     * @throws ServiceException
     *             exception
     */
    @Override
    public ImplInfo getServiceImpl(HttpContext context, String implID, String includeDrafting)
            throws ServiceException {
        // Passes straight through: same draft rule ("true" in any case includes drafts) and same
        // not-found error. The inner-model ImplInfo is returned without the JSON conversion done
        // by the API delegate.
        return serviceImplResourceDelegate.getServiceImpl(context, implID, includeDrafting);
    }
}
