package com.huawei.dsoe.fulfillment.handler.task;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Map;

/**
 * 执行回调函数
 */
@FunctionalInterface
public interface ITaskExecCallback {
    /**
     * 回调函数
     *
     * @param result 处理结果
     * @param statusCode 处理结果code
     * @param body 处理结果body
     * @param error 错误信息
     * @throws ServiceException fm
     */
    void apply(TaskStatus result, int statusCode, Map<String, Object> body, Throwable error) throws ServiceException;

}
