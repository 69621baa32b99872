/*
 * Declares queries over uncommitted services: a paged list, the drafting implementation nodes of
 * one service with statistics over them, and a single-service fetch.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

public interface UncommittedServiceResourceDelegate {

    BatchQueryResult getUncommittedServiceList(HttpContext context, Integer offset, Integer pageSize, String name, String status, String search) throws ServiceException;

    /**
     * offset is a String, pageSize and total are boxed Integers, and centralize is a boxed
     * Boolean, so any of them may be null.
     */
    BatchSubServiceQueryResult getDraftingImplNodes(HttpContext context, String serviceId, String offset, Integer pageSize, Integer total, String name, String status, Boolean centralize) throws ServiceException;

    StatisticResult statisticDraftingImplNodes(HttpContext context, String serviceId, String group, String applicationId) throws ServiceException;

    /**
     * Mirrors ServiceResourceDelegate.getService, with the same parameters and the same
     * ServiceInformation return type.
     */
    ServiceInformation getUncommittedService(HttpContext context, String serviceId, String validityPeriod) throws ServiceException;

}
