/*
 * Single-method contract the sync handlers implement; their doWork returns null on success, or
 * fulfillment error text.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

public interface ISyncWorker {
    String doWork(ServiceInfo info) throws ServiceException;
}
