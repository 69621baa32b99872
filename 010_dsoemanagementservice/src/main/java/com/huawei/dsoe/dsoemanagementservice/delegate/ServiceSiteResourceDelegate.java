/*
 * Declares a site-level lookup returning ServiceInformation for a serviceId; unlike
 * ServiceResourceDelegate.getService, it takes no validityPeriod.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

public interface ServiceSiteResourceDelegate {
    ServiceInformation getService(HttpContext context, String serviceId) throws ServiceException;
}
