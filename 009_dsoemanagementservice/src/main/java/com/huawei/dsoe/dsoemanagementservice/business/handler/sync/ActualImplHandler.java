package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * ActualImplHandler
 * provides API to get the actual implementation
 *
 */
@Lazy
@Service
public class ActualImplHandler {
    /**
     * The helper bean is resolved lazily, on first use.
     */
    @Lazy
    @Autowired
    private ImplBaseHelper implBaseHelper;

    /**
     * get the actual implementation of service based on the current impl of service
     * @param targetService target service
     * @return object of ServiceImplExt
     * @throws ServiceException throw exception when get actual impl failed
     */
    public ServiceImplExt getActualImpl(ServiceInfo targetService) throws ServiceException {
        // The actual implementation is derived from the service's current implementation, using
        // the QUERY scenario.
        ImplInfo currentImpl = implBaseHelper.getCurrentImpl(targetService);
        return implBaseHelper.getActualImpl(targetService, currentImpl, Scenario.QUERY);
    }
}
