package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

import java.util.List;

/**
 * 服务变更记录 
 */
public interface ServiceHistoryResourceDelegate {

    /**
     * 指定单网服务变更历史列表查询
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @return List
     * @throws ServiceException 异常
     */
    List<ServiceInformation> getServiceHistory(HttpContext httpContext, String serviceId)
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
    CUDRspID rollback2History(HttpContext httpContext, String serviceId, HisRollbackReq hisRollback)
            throws ServiceException;
}
