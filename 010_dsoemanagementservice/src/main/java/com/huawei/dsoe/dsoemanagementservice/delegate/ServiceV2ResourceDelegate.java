/*
 * Declares a paged service listing that adds a free-text search and four Boolean inclusion
 * switches to the name and status filters.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;

public interface ServiceV2ResourceDelegate {

    /**
     * Every paging value and switch is boxed, so each can arrive as null.
     */
    BatchQueryResult getServiceList(HttpContext context, Integer offset, Integer pageSize, String name, String status, String search, Boolean withFreeToQuota, Boolean withPvdService, Boolean withChangeActionService, Boolean withInternalSimservice) throws ServiceException;

}
