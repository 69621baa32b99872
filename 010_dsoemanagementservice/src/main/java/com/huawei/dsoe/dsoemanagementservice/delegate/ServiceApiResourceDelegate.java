package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceImplQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

/**
 * 管理调度服务到单站点的应用API -- SUAS
 */
public interface ServiceApiResourceDelegate {
    /**
     * 应用实例信息查询
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param implId      ImplId
     * @param offset      Offset
     * @param limit       Limit
     * @param type        Type
     * @param status      Status
     * @param includes    includes
     * @return BatchSubServiceImplQueryResult
     * @throws ServiceException 异常
     */
    BatchSubServiceImplQueryResult getSubServiceImpls(HttpContext httpContext,
                                                      String serviceId,
                                                      String implId,
                                                      Integer offset,
                                                      Integer limit,
                                                      String type,
                                                      String status,
                                                      Boolean includes)
            throws ServiceException;


    /**
     * 查询服务申请信息列表
     *
     * @param httpContext HttpContext
     * @param offset      Offset
     * @param limit       Limit
     * @param type        Type
     * @param status      Status
     * @param includes    includes
     * @param implId      implId
     * @param after       After
     * @return BatchQueryResult
     * @throws ServiceException 异常
     */
    BatchQueryResult getServiceList(HttpContext httpContext,
                                    Integer offset,
                                    Integer limit,
                                    String type,
                                    String status,
                                    String includes,
                                    String implId,
                                    String after)
            throws ServiceException;


    /**
     * 创建单站点应用
     *
     * @param httpContext    httpContext
     * @param serviceReqPara serviceParam
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID createService(HttpContext httpContext, ServiceReqPara serviceReqPara) throws ServiceException;


    /**
     * 查询服务申请信息
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param subSvcId      subSvcId
     * @return ServiceInformation
     * @throws ServiceException 异常
     */
    ServiceInformation getService(HttpContext httpContext, String serviceId, String subSvcId) throws ServiceException;


    /**
     * 修改服务申请信息
     *
     * @param httpContext    httpContext
     * @param serviceId      serviceId
     * @param serviceReqPara serviceParam
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID putUpdateService(HttpContext httpContext, String serviceId, ServiceReqPara serviceReqPara)
            throws ServiceException;


    /**
     * 删除服务申请
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param force   force
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID deleteService(HttpContext httpContext, String serviceId, String force)
            throws ServiceException;


    /**
     * 修改部分服务申请：目前支持大规格服务的删除、扩容、缩容操作
     *
     * @param httpContext    httpContext
     * @param serviceId      serviceId
     * @param serviceReqPara serviceReqPara patchReqPara
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID patchUpdateService(HttpContext httpContext, String serviceId, ServiceReqPara serviceReqPara)
            throws ServiceException;
}
