package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.api.param.BasicQueryParam;
import com.huawei.dsoe.dsoemanagementservice.api.param.BasicQueryParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.delegate.SubServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

/**
 * 提供给外部使用的服务的子服务api类
 *
 */
public final class DSOESubServiceApi {

    /**
     * Eagerly created singleton holding no state. The delegate is resolved per call.
     */
    private static final DSOESubServiceApi INSTANCE = new DSOESubServiceApi();

    private DSOESubServiceApi() {
    }

    /**
     * @return 服务实例对象
     */
    public static DSOESubServiceApi getInstance() {
        return INSTANCE;
    }

    /**
     * getSubServiceImpls 查询子服务（业务子服务和资源子服务）列表
     *
     * @param context             https请求上下文
     * @param l2SubServiceType    子服务类型
     * @param basicQueryParam   基础查询条件
     * @param needCount           是否统计总数
     * @return BatchSubServiceQueryResult 高级查询基础结果
     * @throws ServiceException ServiceException
     */
    public BatchSubServiceQueryResult getSubServiceImpls(HttpContext context, String l2SubServiceType,
        BasicQueryParam basicQueryParam, Boolean needCount)
        throws ServiceException {

        BasicQueryParamBuilder builder = new BasicQueryParamBuilder(basicQueryParam);

        // This delegate takes filter before limit and offset, unlike the service delegates.
        // Positional String and Integer arguments would compile even if swapped.
        return getSubServiceResourceDelegate().getSubServiceImpls(context, l2SubServiceType,
            builder.getFilter(), builder.getLimit(), builder.getOffset(),
            builder.getSort(), builder.getSortType(), needCount);
    }


    /**
     * getSubServiceImpls 查询子服务（业务子服务和资源子服务）列表
     *
     * @param context             https请求上下文
     * @param l2SubServiceType    子服务类型
     * @param basicQueryParam 基本查询
     * @return BatchSubServiceQueryResult 高级查询基础结果
     * @throws ServiceException ServiceException
     */
    public BatchSubServiceQueryResult getSubServiceImpls(HttpContext context, String l2SubServiceType,
        BasicQueryParam basicQueryParam)
        throws ServiceException {

        // needCount defaults to true.
        return getSubServiceImpls(context, l2SubServiceType, basicQueryParam, Boolean.TRUE);
    }

    /**
     * statisticSubServiceImpls 按照条件，动态分组统计子服务数量
     *
     * @param context     https请求上下文
     * @param l2SubServiceType  子服务类型
     * @param filters     查询条件
     * @param groupby     分组字段
     * @return StatisticResult 高级查询结果（分组统计，支持多个filed表示同时进行多个字段的分组统计）
     * @throws ServiceException ServiceException
     */
    public StatisticResult statisticSubServiceImpls(HttpContext context, String l2SubServiceType, String filters,
        String groupby) throws ServiceException {

        // filters and groupby skip BasicQueryParamBuilder and go through as raw strings.
        return getSubServiceResourceDelegate().statisticSubServiceImpls(context, l2SubServiceType, filters, groupby);
    }


    /**
     * 获取SubServiceResourceDelegate对象
     *
     * @return SubServiceResourceDelegate
     */
    private SubServiceResourceDelegate getSubServiceResourceDelegate() {
        // Looked up on every call.
        return SpringContextUtil.getBean(SubServiceResourceDelegate.class);
    }

}
