/*
 * Implements ApiDataContextLoader by sending each of its six loads to the same loadApiDataContext
 * call on the Spring-managed DbApiDataContextLoaderAndSaver, changing only three boolean flags.
 * The first flag is true in the four member-service loads. The second is true only in the two
 * loads that also take the root service. The third is true in the three loads that include node
 * data. The serviceId is passed through unchanged.
 */
package com.huawei.dsoe.dataapi.contextloader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dataapi.inf.ApiDataContextLoader;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dsoemanagementservice.dataapi.DbApiDataContextLoaderAndSaver;

public class DbApiDataContextLoader implements ApiDataContextLoader {
    @Override
    public ApiDataContext loadServiceData(String serviceId) throws ServiceException {
        // All three flags are false here, which makes this the plainest of the six loads.
        return getContextLoaderAndSaver().loadApiDataContext(serviceId, false, false, false);
    }

    @Override
    public ApiDataContext loadMemberServiceData(String serviceId) throws ServiceException {
        return getContextLoaderAndSaver().loadApiDataContext(serviceId, true, false, false);
    }

    @Override
    public ApiDataContext loadServiceAndNodeData(String serviceId) throws ServiceException {
        return getContextLoaderAndSaver().loadApiDataContext(serviceId, false, false, true);
    }

    @Override
    public ApiDataContext loadMemberServiceAndNodeData(String serviceId) throws ServiceException {
        return getContextLoaderAndSaver().loadApiDataContext(serviceId, true, false, true);
    }

    @Override
    public ApiDataContext loadMemberServiceWithRootService(String serviceId) throws ServiceException {
        return getContextLoaderAndSaver().loadApiDataContext(serviceId, true, true, false);
    }

    @Override
    public ApiDataContext loadMemberServiceAndNodeWithRootService(String serviceId) throws ServiceException {
        return getContextLoaderAndSaver().loadApiDataContext(serviceId, true, true, true);
    }

    /**
     * The bean is fetched from the Spring context on every call, so this class holds no state of
     * its own.
     */
    private DbApiDataContextLoaderAndSaver getContextLoaderAndSaver() {
        return SpringContextUtil.getBean(DbApiDataContextLoaderAndSaver.class);
    }
}
