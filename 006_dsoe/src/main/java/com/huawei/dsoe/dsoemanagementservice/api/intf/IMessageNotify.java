package com.huawei.dsoe.dsoemanagementservice.api.intf;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * dsoe发消息用
 */
public interface IMessageNotify {
    /**
     * send a message to subscriber
     * @param subject  subject of the message
     * @param message  the message
     */
    void notify(String subject, Object message) throws ServiceException;
}
