package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

import java.util.List;

/**
 * 闭环领域 FM告警清除事件 接口
 */
public interface ClosedLoopFMResourceDelegate {
    /**
     * 处理FM告警清除事件
     *
     * @param httpContext httpContext
     * @param nodes       nodes
     * @throws ServiceException 执行异常
     */
    void handleFmAlarms(HttpContext httpContext, List<JsonNode> nodes) throws ServiceException;
}
