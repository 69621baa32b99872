/*
 * Declares one lookup that returns the WorkPlan for a businessId, using the call's HttpContext and
 * reporting failure as ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.WorkPlan;

public interface WorkPlanServiceDelegate {

    WorkPlan getBusinessWorkPlan(HttpContext context, String businessId)
            throws ServiceException;
}
