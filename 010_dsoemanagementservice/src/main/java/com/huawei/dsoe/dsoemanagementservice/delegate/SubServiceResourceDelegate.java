/*
 * Declares a paged listing of sub-service implementations and a statistics query over them.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

public interface SubServiceResourceDelegate {
    /**
     * offset is a String and offset2 an Integer, and centralize is a boxed Boolean that may be
     * null.
     */
    BatchSubServiceQueryResult getSubServiceImpls(HttpContext context, String filter, String offset, Integer offset2, Integer pageSize, String name, String status, Boolean centralize) throws ServiceException;

    /**
     * Adds a format String to the group and applicationId arguments that statisticService takes.
     */
    StatisticResult statisticSubServiceImpls(HttpContext context, String group, String applicationId, String format)throws ServiceException;
}
