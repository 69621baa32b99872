package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryRecycleResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.DeleteResult;
import com.huawei.dsoe.dsoemanagementservice.model.RecoverReq;

/**
 * 站点侧申请ID回收站资源Delegate
 */
public interface RecycleServiceSiteResourceDelegate {

    /**
     * 查询服务申请信息列表
     * @param httpContext HttpContext
     * @param offset      Offset
     * @param limit       Limit
     * @param type        Type
     * @param siteId      SiteId
     * @param serviceId   ServiceId
     * @return BatchQueryRecycleResult
     * @throws ServiceException 异常
     */
    BatchQueryRecycleResult getRecycleServiceList(HttpContext httpContext,
                                                  Integer offset, Integer limit,
                                                  String type, String serviceId,
                                                  String siteId) throws ServiceException;

    /**
     * 删除待清除的服务申请
     *
     * @param httpContext HttpContext
     * @param type        Type
     * @return DeleteResult
     * @throws ServiceException 异常
     */
    DeleteResult deleteRecycleServices(HttpContext httpContext, String type) throws ServiceException;

    /**
     * 更新回收站中的service
     *
     * @param httpContext HttpContext
     * @param svcId       SvcId
     * @param bsonSvcInfo BsonSvcInfo
     * @throws ServiceException 异常
     */
    void updateRecycleService(HttpContext httpContext, String svcId, JsonNode bsonSvcInfo) throws ServiceException;

    void deleteRecycleService(HttpContext httpContext, String svcId) throws ServiceException;

    /**
     * 查询指定站点子服务回收站信息。
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param offset      Offset
     * @param limit       Limit
     * @param type        Type
     * @param implId      implId
     * @return BatchQueryRecycleResult
     * @throws ServiceException 异常
     */
    BatchQueryRecycleResult getRecycleMemberServiceList(HttpContext httpContext,
                                                        String serviceId,
                                                        Integer offset, Integer limit,
                                                        String type, String implId) throws ServiceException;

    /**
     * 恢复站点、指定站点子同步失败的服务申请(批量恢复)。
     *
     * <p>成员管理服务：使用该接口 创建补偿恢复任务，分为local和all类型；
     * local类型恢复本地站点服务数据，
     * all类型恢复本地+子站服务数据，创建任务返回一个taskId，使用
     * 指定taskId查询指定任务的状态。
     *
     * @param httpContext HttpContext
     * @param managedSiteID ManagedSiteID
     * @param recoverReq  RecoverReq
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID recoverService(HttpContext httpContext, String managedSiteID,
                            RecoverReq recoverReq) throws ServiceException;
}
