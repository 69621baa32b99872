/*
 * A static helper that forwards a topic and a message to the IMessageNotify bean from the Spring
 * context.
 */
package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.api.intf.IMessageNotify;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public final class DSOEMessageAPI {
    private DSOEMessageAPI() {
    }

    /**
     * 开放给组件通知消息的工具类
     *
     * @param topic 消息主题
     * @param msg 消息内容
     * @throws ServiceException 异常
     */
    public static void notify(String topic, Object msg) throws ServiceException {
        // A null or empty topic, or a null message, is dropped silently and never reaches the
        // notifier, so callers get no error for it.
        if (StringUtils.isEmpty(topic) || Objects.isNull(msg)) {
            return;
        }
        SpringContextUtil.getBean(IMessageNotify.class).notify(topic, msg);
    }
}
