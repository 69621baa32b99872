package com.huawei.dsoe.fulfillment.extensions;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;

/**
 * ITaskGraphProcess
 *
 */
public interface ITaskGraphProcess {

    /**
     * before execute
     *
     * @param message message
     * @throws ServiceException ServiceException
     */
    void beforeExecute(Message message) throws ServiceException;
}
