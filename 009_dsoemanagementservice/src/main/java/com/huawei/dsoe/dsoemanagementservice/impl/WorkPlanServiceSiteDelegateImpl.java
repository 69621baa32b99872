/*
 * Serves site work plan requests by rejecting a blank implID with a ServiceException, then
 * forwarding the same context and ID to WorkPlanServiceDelegateImpl. Both this bean and its
 * injected delegate are lazy, so Spring resolves the delegate only on first use.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.WorkPlanServiceSiteDelegate;
import com.huawei.dsoe.dsoemanagementservice.client.model.WorkPlan;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class WorkPlanServiceSiteDelegateImpl implements WorkPlanServiceSiteDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkPlanServiceSiteDelegateImpl.class);

    @Autowired
    @Lazy
    private WorkPlanServiceDelegateImpl workPlanServiceDelegate;

    @Override
    public WorkPlan getBusinessWorkSitePlan(HttpContext context, String implID) throws ServiceException {

        // isBlank is true for null, empty and whitespace-only IDs, so such input fails here before
        // any DAO access is attempted.
        if (StringUtils.isBlank(implID)) {
            LOGGER.error("implID is null.");
            throw new ServiceException("Claculate workplan occurs exception");
        }

        // No result handling happens here, so whatever the delegate returns or throws reaches the
        // caller unchanged.
        return workPlanServiceDelegate.getBusinessWorkPlan(context, implID);
    }

}
