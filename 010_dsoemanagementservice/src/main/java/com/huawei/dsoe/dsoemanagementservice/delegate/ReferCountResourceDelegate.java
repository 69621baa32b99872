package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountReq;
import com.huawei.dsoe.dsoemanagementservice.client.model.ReferCountRsp;

/**
 * 资源引用计数增减接口
 */
public interface ReferCountResourceDelegate {
    /**
     * 创建服务资源引用
     *
     * @param httpContext httpContext
     * @param in          in
     * @return ReferCountRsp
     * @throws ServiceException 异常
     */
    ReferCountRsp incReferCount(HttpContext httpContext, ReferCountReq in) throws ServiceException;

    /**
     * 查询服务相关资源引用
     *
     * @param httpContext httpContext
     * @param serviceID   serviceID
     * @return ReferCountRsp
     * @throws ServiceException 异常
     */
    ReferCountRsp readReferCount(HttpContext httpContext, String serviceID) throws ServiceException;

    /**
     * 删除服务相关资源引用
     *
     * @param httpContext httpContext
     * @param serviceID   serviceID
     * @return ReferCountRsp
     * @throws ServiceException 异常
     */
    ReferCountRsp decReferCount(HttpContext httpContext, String serviceID) throws ServiceException;
}
