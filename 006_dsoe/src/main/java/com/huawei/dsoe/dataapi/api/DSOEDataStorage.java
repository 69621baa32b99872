/*
 * Persists API data contexts by handing either one context or a list of them to the
 * DbApiDataContextLoaderAndSaver bean from the Spring context. The bean is looked up again on each
 * call rather than kept in a field.
 */
package com.huawei.dsoe.dataapi.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dsoemanagementservice.dataapi.DbApiDataContextLoaderAndSaver;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class DSOEDataStorage {

    public void commit(ApiDataContext dataApiContext) throws ServiceException {
        getContextLoaderAndSaver().saveApiDataContext(dataApiContext);
    }

    public void commit(List<ApiDataContext> dataApiContextList) throws ServiceException {
        // A null or empty list returns at once, without ever resolving the saver bean.
        if (CollectionUtils.isEmpty(dataApiContextList)) {
            return;
        }

        getContextLoaderAndSaver().saveApiDataContext(dataApiContextList);
    }

    private DbApiDataContextLoaderAndSaver getContextLoaderAndSaver() {
        return SpringContextUtil.getBean(DbApiDataContextLoaderAndSaver.class);
    }
}
