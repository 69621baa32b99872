package com.huawei.dsoe.dsoemanagementservice.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.api.param.BasicQueryParam;
import com.huawei.dsoe.dsoemanagementservice.api.param.BasicQueryParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;

/**
 * 提供给外部使用的V2版本的服务的api类
 *
 */
public final class DSOEServiceV2Api {

    /**
     * Eagerly created singleton with no state. The delegate is resolved from Spring per call.
     */
    private static final DSOEServiceV2Api INSTANCE = new DSOEServiceV2Api();

    private DSOEServiceV2Api() {
    }

    /**
     * 获取DSOEServiceV2Api实例对象
     *
     * @return 服务实例对象
     */
    public static DSOEServiceV2Api getInstance() {
        return INSTANCE;
    }

    /**
     * getServiceListIncludeRecycle 查询Service资源列表，包含回收站的信息。
     *
     * @param context       https请求上下文
     * @param basicQueryParam 基本查询条件
     * @param isFullSync    是否全量查询
     * @param includeRecycle includeRecycle
     * @return BatchQueryResult 高级查询结果
     * @throws ServiceException ServiceException
     */
    public BatchQueryResult getServiceListIncludeRecycle(HttpContext context, BasicQueryParam basicQueryParam,
                                                         Boolean isFullSync, boolean includeRecycle)
            throws ServiceException {
        BasicQueryParamBuilder builder = new BasicQueryParamBuilder(basicQueryParam);

        // Of the four trailing flags, needCount is fixed to true here and the last flag is fixed
        // to false. Only includeRecycle comes from the caller. The order must match the delegate's
        // signature.
        return getServiceV2ResourceDelegate().getServiceList(context,
                builder.getLimit(), builder.getOffset(),
                builder.getSort(), builder.getSortType(), builder.getFilter(),
                isFullSync, true, includeRecycle, false);
    }


    /**
     * getServiceList 查询Service资源列表
     *
     * @param context 　https请求上下文
     * @param basicQueryParam 基本查询条件
     * @param isFullSync 　查询条件
     * @return BatchQueryResult 高级查询结果
     * @throws ServiceException ServiceException
     */
    public BatchQueryResult getServiceList(HttpContext context, BasicQueryParam basicQueryParam,
        Boolean isFullSync) throws ServiceException {

        // needCount defaults to true here.
        return getServiceList(context, basicQueryParam, isFullSync, Boolean.TRUE);
    }


    /**
     * getServiceList 查询Service资源列表
     *
     * @param context 　https请求上下文
     * @param basicQueryParam 基本查询条件
     * @param isFullSync 　查询条件
     * @param needCount needCount
     * @return BatchQueryResult 高级查询结果
     * @throws ServiceException ServiceException
     */
    public BatchQueryResult getServiceList(HttpContext context, BasicQueryParam basicQueryParam,
        Boolean isFullSync, Boolean needCount) throws ServiceException {

        BasicQueryParamBuilder builder = new BasicQueryParamBuilder(basicQueryParam);

        // includeRecycle and the final flag are fixed to false. needCount is passed as given, and
        // as a boxed Boolean it may be null.
        return getServiceV2ResourceDelegate().getServiceList(context,
            builder.getLimit(), builder.getOffset(),
            builder.getSort(), builder.getSortType(), builder.getFilter(),
            isFullSync, needCount, false, false);
    }

    /**
     * 获取ServiceV2ResourceDelegate对象
     *
     * @return ServiceV2ResourceDelegate
     */
    private ServiceV2ResourceDelegate getServiceV2ResourceDelegate() {
        // Looked up on every call.
        return SpringContextUtil.getBean(ServiceV2ResourceDelegate.class);
    }

}
