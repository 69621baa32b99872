/*
 * Declares six tasks that take only the HttpContext and return nothing, so their outcome shows
 * only through side effects or a thrown ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

public interface TimedTaskResourceDelegate {

    void recycleserviceclean(HttpContext context) throws ServiceException;

    void serviceGroupRefresh(HttpContext context) throws ServiceException;

    void serviceHistoryClean(HttpContext context) throws ServiceException;

    void timeoutCheck(HttpContext context) throws ServiceException;

    void topicCheck(HttpContext context) throws ServiceException;

    void upgradeInfoMerge(HttpContext context) throws ServiceException;
}
