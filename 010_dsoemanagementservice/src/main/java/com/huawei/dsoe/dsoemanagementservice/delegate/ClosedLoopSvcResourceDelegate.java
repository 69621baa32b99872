package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecords;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopAction;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecord;

import java.util.List;

/**
 * 闭环service 接口
 */
public interface ClosedLoopSvcResourceDelegate {
    /**
     * 指定条件查询闭环记录列表
     *
     * @param httpContext   httpContext
     * @param offset        offset
     * @param limit         limit
     * @param type          type
     * @param status        status
     * @param beginTimeStr  beginTimeStr
     * @param endTimeStr    endTimeStr
     * @return BatchClosedLoopRecords
     * @throws ServiceException 执行异常
     */
    BatchClosedLoopRecords getClosedLoopRecordList(HttpContext httpContext, Integer offset, Integer limit,
                                                   String type, String status, String beginTimeStr, String endTimeStr)
            throws ServiceException;

    /**
     * 查询单条闭环记录
     *
     * @param httpContext httpContext
     * @param recordId     recordId
     * @return ClosedLoopRecord
     * @throws ServiceException 执行异常
     */
    ClosedLoopRecord getClosedLoopRecord(HttpContext httpContext, String recordId) throws ServiceException;

    /**
     * 检查自动恢复动作的可执行性
     *
     * @param httpContext httpContext
     * @param recordId    recordId
     * @param action      action
     * @param isEvent     isEvent
     * @return List
     * @throws ServiceException 执行异常
     */
    List<ClosedLoopAction> checkActionFeasibility(HttpContext httpContext, String recordId, String action,
                                                  JsonNode isEvent) throws ServiceException;

    /**
     * 关闭闭环控制
     *
     * @param httpContext httpContext
     * @param recordId     recordId
     * @throws ServiceException 执行异常
     */
    void closeClosedLoopRecord(HttpContext httpContext, String recordId) throws ServiceException;

    /**
     * 指定的自动恢复动作
     *
     * @param httpContext httpContext
     * @param recordId    recordId
     * @param actionId    actionId
     * @param isEvent     isEvent
     * @return ClosedLoopRecord
     * @throws ServiceException 执行异常
     */
    ClosedLoopRecord executeAction(HttpContext httpContext, String recordId, String actionId, JsonNode isEvent)
            throws ServiceException;

    /**
     * 回退自动恢复动作
     *
     * @param httpContext httpContext
     * @param recordId    recordId
     * @param isEvent     isEvent
     * @return ClosedLoopRecord
     * @throws ServiceException 执行异常
     */
    ClosedLoopRecord rollbackAction(HttpContext httpContext, String recordId, JsonNode isEvent)
            throws ServiceException;
}
