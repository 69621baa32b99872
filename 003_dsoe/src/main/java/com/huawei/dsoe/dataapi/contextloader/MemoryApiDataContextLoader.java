/*
 * Wraps service and implementation objects the caller already holds into an ApiDataContext and
 * makes no remote calls. Each method passes its arguments straight to a constructor and fills any
 * part it does not take with null.
 */
package com.huawei.dsoe.dataapi.contextloader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

/**
 * @<p> MemoryApiDataContextLoader<p/>
 */
public class MemoryApiDataContextLoader {

    /**
     * Only the service is set and the implementation info stays null, so getOperateImpl finds no
     * implementation to edit in this context.
     */
    public ApiDataContext loadServiceData(ServiceDetailInfo serviceInfo) throws ServiceException {
        return new ApiDataContext(serviceInfo, null);
    }

    public ApiDataContext loadServiceAndNodeData(ServiceDetailInfo serviceInfo, ImplInfo implInfo)
        throws ServiceException {

        return new ApiDataContext(serviceInfo, implInfo);
    }

    /**
     * The root service is given without implementation data, so both ImplInfo slots of the
     * four-argument constructor are null.
     */
    public ApiDataContext loadMemberServiceWithRootService(ServiceDetailInfo serviceInfo, ServiceDetailInfo rootServiceInfo) throws ServiceException {

        return new ApiDataContext(serviceInfo, null, rootServiceInfo, null);
    }

    public ApiDataContext loadMemberServiceAndNodeWithRootService(ServiceDetailInfo serviceInfo, ImplInfo implInfo,
                                                                  ServiceDetailInfo rootServiceInfo, ImplInfo rootImplInfo) throws ServiceException {

        return new ApiDataContext(serviceInfo, implInfo, rootServiceInfo, rootImplInfo);
    }
}
