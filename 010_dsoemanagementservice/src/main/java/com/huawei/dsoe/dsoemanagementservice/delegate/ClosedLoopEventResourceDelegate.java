package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopEvents;

import java.util.List;

/**
 * 闭环领域 事件 接口
 */
public interface ClosedLoopEventResourceDelegate {
    /**
     * 指定条件查询事件列表
     *
     * @param httpContext httpContext
     * @param offset offset
     * @param limit limit
     * @param type type
     * @param eventType eventType
     * @param beginTime beginTime
     * @param endTime endTime
     * @return BatchClosedLoopEvents
     * @throws ServiceException 执行异常
     */
    BatchClosedLoopEvents getEventList(HttpContext httpContext, Integer offset, Integer limit,
                                       String type, String eventType, String beginTime, String endTime) throws ServiceException;

    /**
     * 更新事件
     *
     * @param httpContext httpContext
     * @param in          body
     * @param eventId     eventId
     * @return success
     * @throws ServiceException 执行异常
     */
    JsonNode updateEvent(HttpContext httpContext, JsonNode in, String eventId) throws ServiceException;

    /**
     * 上报事件
     *
     * @param httpContext httpContext
     * @param eventList eventList
     * @param asyncType asyncType
     * @throws ServiceException 执行异常
     */
    void reportEvent(HttpContext httpContext, List<JsonNode> eventList, Integer asyncType) throws ServiceException;

    /**
     * 删除未开启闭环的告警事件
     *
     * @param httpContext httpContext
     * @throws ServiceException 执行异常
     */
    void cleanEvent(HttpContext httpContext) throws ServiceException;

    /**
     * 事件统计，以第三方事件编码统计
     *
     * @param httpContext httpContext
     * @param begTime beginTime
     * @param endTime endTime
     * @return event statistics
     * @throws ServiceException 执行异常
     */
    List<JsonNode> eventStatistics(HttpContext httpContext, String begTime, String endTime) throws ServiceException;
}
