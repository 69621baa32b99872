package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceConfigurationDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.ConfigInfoList;

/**
 * 提供给外部使用的服务的配置管理类
 *
 */
public final class DSOEServiceConfigApi {

    /**
     * Eagerly created singleton with no state. The configuration delegate is resolved per call.
     */
    private static final DSOEServiceConfigApi INSTANCE = new DSOEServiceConfigApi();

    private DSOEServiceConfigApi() {
    }

    /**
     * @return 服务实例对象
     */
    public static DSOEServiceConfigApi getInstance() {
        return INSTANCE;
    }

    /**
     * 查询配置项信息
     *
     * @param context https请求上下文
     * @param cfgDomain 配置项域
     * @param cfgName 配置项名
     * @return ConfigInfo
     */
    public ConfigInfo get(HttpContext context, String cfgDomain, String cfgName) throws ServiceException {
        // Domain and name are passed unchecked. Lookup and not-found behaviour belong to the
        // delegate.
        return getDelegate().get(context, cfgDomain, cfgName);
    }

    /**
     * 查询配置项列表
     *
     * @param context https请求上下文
     * @param limit 每页显示条数
     * @param offset 偏移量
     * @param filters 过滤条件
     * @return ConfigInfoList
     */
    public ConfigInfoList getAll(HttpContext context, Integer limit, Integer offset, String filters) throws ServiceException {
        // limit and offset are boxed Integers and may be null. They are passed on untouched, so
        // any paging defaults come from the delegate.
        return getDelegate().getAll(context, limit, offset, filters);
    }

    /**
     * 更新配置项信息
     *
     * @param context https请求上下文
     * @param configInfo 配置参数
     */
    public ConfigInfo update(HttpContext context, ConfigInfo configInfo) throws ServiceException {
        // Returns the delegate's ConfigInfo rather than the argument.
        return getDelegate().update(context, configInfo);
    }

    /**
     * 注册配置项信息
     *
     * @param context https请求上下文
     * @param configInfo 配置参数
     */
    public void register(HttpContext context, ConfigInfo configInfo) throws ServiceException {
        // Unlike update, register returns nothing. Failures surface only as ServiceException.
        getDelegate().register(context, configInfo);
    }

    /**
     * 删除配置项
     *
     * @param context https请求上下文
     * @param cfgDomain 领域
     * @param cfgName 配置项名
     * @return ConfigInfo
     * @throws ServiceException 异常
     */
    public ConfigInfo delete(HttpContext context, String cfgDomain, String cfgName) throws ServiceException {
        // Returns whatever ConfigInfo the delegate gives back for the deleted item.
        return getDelegate().delete(context, cfgDomain, cfgName);
    }

    /**
     * 获取ServiceConfigurationDelegate对象
     *
     * @return ServiceConfigurationDelegate
     */
    private ServiceConfigurationDelegate getDelegate() {
        // Looked up on each call.
        return SpringContextUtil.getBean(ServiceConfigurationDelegate.class);
    }

}
