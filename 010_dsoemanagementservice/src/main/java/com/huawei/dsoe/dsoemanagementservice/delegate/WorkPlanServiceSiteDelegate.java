/*
 * Declares the site lookup getBusinessWorkSitePlan, which returns a WorkPlan for a businessId and
 * reports failure as ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.WorkPlan;

public interface WorkPlanServiceSiteDelegate {

    WorkPlan getBusinessWorkSitePlan(HttpContext context, String businessId)
            throws ServiceException;
}
