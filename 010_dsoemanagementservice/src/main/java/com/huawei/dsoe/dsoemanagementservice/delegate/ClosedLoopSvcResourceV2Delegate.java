package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.ActionPriority;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecordsV2;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecordV2;
import com.huawei.dsoe.dsoemanagementservice.client.model.Rule;

import java.util.List;

/**
 * 闭环领域 闭环服务 2.0接口
 */
public interface ClosedLoopSvcResourceV2Delegate {
    /**
     * 指定条件查询闭环记录列表
     *
     * @param httpContext httpContext
     * @param offset        offset
     * @param limit         limit
     * @param type          type
     * @param status        status
     * @param beginTimeStr  beginTimeStr
     * @param endTimeStr    endTimeStr
     * @return BatchClosedLoopRecordsV2
     * @throws ServiceException 执行异常
     */
    BatchClosedLoopRecordsV2 getClosedLoopRecordList(HttpContext httpContext, Integer offset, Integer limit,
                                                     String type, String status, String beginTimeStr, String endTimeStr)
        throws ServiceException;

    /**
     * 查询单条闭环记录
     *
     * @param httpContext httpContext
     * @param recordId     告警标识
     * @return ClosedLoopRecordV2
     * @throws ServiceException 执行异常
     */
    ClosedLoopRecordV2 getClosedLoopRecord(HttpContext httpContext, String recordId) throws ServiceException;

    /**
     * 修改单条告警事件的闭环规则的执行优先级
     *
     * @param httpContext httpContext
     * @param recordId    recordId
     * @param priorities list of ActionPriority
     * @throws ServiceException 执行异常
     */
    void updateRecordRulePriority(HttpContext httpContext, String recordId, List<ActionPriority> priorities)
        throws ServiceException;

    /**
     * 指定的自动恢复动作
     *
     * @param httpContext httpContext
     * @param recordId    recordId
     * @param actionId    actionId
     * @param ruleId ruleId
     * @param isEvent     isEvent
     * @return ClosedLoopRecordV2
     * @throws ServiceException 执行异常
     */
    ClosedLoopRecordV2 executeAction(HttpContext httpContext, String recordId, String actionId,
                                     String ruleId, JsonNode isEvent)
        throws ServiceException;

    /**
     * 回退自动恢复动作
     *
     * @param httpContext httpContext
     * @param recordId    recordId
     * @param isEvent     isEvent
     * @return ClosedLoopRecordV2
     * @throws ServiceException 执行异常
     */
    ClosedLoopRecordV2 rollbackAction(HttpContext httpContext, String recordId, JsonNode isEvent)
        throws ServiceException;

    /**
     * 根据闭环记录标识+自定义规则id，执行一条自定义闭环规则
     *
     * @param httpContext httpContext
     * @param recordId recordId
     * @param rule rule like: ["ruleId", "ruleName", "actions", "destPlugin"]
     * @throws ServiceException 执行异常
     */
    void createRule(HttpContext httpContext, String recordId, Rule rule)
        throws ServiceException;
}
