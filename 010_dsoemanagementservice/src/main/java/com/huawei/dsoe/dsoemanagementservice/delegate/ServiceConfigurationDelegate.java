package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ConfigInfoList;

/**
 * 本地扩展配置 Delegate
 */
public interface ServiceConfigurationDelegate {

    /**
     * 获取局点注册的所有扩展点配置信息接口
     *
     * @param httpContext HttpContext
     * @param offset      页Id
     * @param limit       批量大小
     * @param after       after
     * @return ConfigInfoList
     * @throws ServiceException 异常
     */
    ConfigInfoList getAll(HttpContext httpContext, Integer offset, Integer limit,
                                 String after) throws ServiceException;

    /**
     * 更新一个扩展点配置信息接口
     *
     * @param httpContext HttpContext
     * @param configInfo  configInfo
     * @return ConfigInfo
     * @throws ServiceException 异常
     */
    ConfigInfo update(HttpContext httpContext, ConfigInfo configInfo) throws ServiceException;

    /**
     * 注册一个本地配置信息接口
     *
     * @param httpContext HttpContext
     * @param configInfo  configInfo
     * @throws ServiceException 异常
     */
    void register(HttpContext httpContext, ConfigInfo configInfo) throws ServiceException;

    /**
     * 查询一个扩展点配置信息接口
     *
     * @param httpContext HttpContext
     * @param name        name
     * @param url         url
     * @return ConfigInfo
     * @throws ServiceException 异常
     */
    ConfigInfo get(HttpContext httpContext, String name, String url) throws ServiceException;

    /**
     * 删除一个本地配置信息接口
     *
     * @param httpContext HttpContext
     * @param name        name
     * @param url        serviceUrl
     * @return ConfigInfo
     * @throws ServiceException 异常
     */
    ConfigInfo delete(HttpContext httpContext, String name, String url) throws ServiceException;
}
