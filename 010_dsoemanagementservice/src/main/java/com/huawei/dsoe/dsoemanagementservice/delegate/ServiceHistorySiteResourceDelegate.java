package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BriefServiceHistory;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import java.util.List;

/**
 * 服务变更记录
 */
public interface ServiceHistorySiteResourceDelegate {

    /**
     * 指定单网服务变更历史列表查询 --这个api是通过站点查询该app下所有的历史变更记录。
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @return List
     * @throws ServiceException 异常
     */
    List<BriefServiceHistory> getServiceHistory(HttpContext httpContext, String serviceId)
            throws ServiceException;

    /**
     * 回退单网服务到指定历史版本
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param hisRollback HisRollback
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID rollback2History(HttpContext httpContext, String serviceId,
                              HisRollbackReq hisRollback) throws ServiceException;

    /**
     * 查询服务配置项。开放给外部服务调用--这个api通过步骤id查询。
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param stepId step id
     * @return ServiceInformation
     * @throws ServiceException 异常
     */
    ServiceInformation queryServicePropertiesByRequestID(HttpContext httpContext,
                                                         String serviceId,
                                                         String stepId)
            throws ServiceException;
}
