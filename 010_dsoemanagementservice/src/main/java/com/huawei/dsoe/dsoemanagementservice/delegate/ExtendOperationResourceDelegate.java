package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * 形如http://host:port/openapi/extend/normal/请求的接口
 */
public interface ExtendOperationResourceDelegate {

    /**
     * Get方法，审计新增装饰器
     *
     * @param httpContext HttpContext
     * @return Object
     * @throws ServiceException 异常
     */
    Object extendOperationGet(HttpContext httpContext) throws ServiceException;

    /**
     * Put方法，审计新增装饰器
     *
     * @param httpContext HttpContext
     * @return Object
     * @throws ServiceException 异常
     */
    Object extendOperationPut(HttpContext httpContext) throws ServiceException;

    /**
     * Post方法，审计新增装饰器
     *
     * @param httpContext HttpContext
     * @return Object
     * @throws ServiceException 异常
     */
    Object extendOperationPost(HttpContext httpContext) throws ServiceException;

    /**
     * Delete方法，审计新增装饰器
     *
     * @param httpContext HttpContext
     * @return Object
     * @throws ServiceException 异常
     */
    Object extendOperationDelete(HttpContext httpContext) throws ServiceException;

    /**
     * Patch方法，审计新增装饰器
     *
     * @param httpContext HttpContext
     * @return Object
     * @throws ServiceException 异常
     */
    Object extendOperationPatch(HttpContext httpContext) throws ServiceException;
}
