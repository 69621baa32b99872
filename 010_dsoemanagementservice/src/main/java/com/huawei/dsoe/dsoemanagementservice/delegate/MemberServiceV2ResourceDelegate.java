package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;

/**
 * 批量查询站点、指定站点子服务申请。
 */
public interface MemberServiceV2ResourceDelegate {

    /**
     * 批量查询站点、指定站点子服务申请。
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param implId      ImplId
     * @param type        Type
     * @param offset      Offset
     * @param limit       Limit
     * @return BatchQueryResult
     * @throws ServiceException 异常
     */
    BatchQueryResult getMemberServiceList(HttpContext httpContext,
                                                 String serviceId, String implId,
                                                 String type, Integer offset,
                                                 Integer limit) throws ServiceException;

    /**
     * 查询指定站点子服务申请。
     *
     * @param httpContext HttpContext
     * @param serviceId    serviceId
     * @return ServiceInformation
     * @throws ServiceException 异常
     */
    ServiceInformation getMemberService(HttpContext httpContext, String serviceId) throws ServiceException;

}
