package com.huawei.dsoe.dsoemanagementservice.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.api.param.BasicQueryParam;
import com.huawei.dsoe.dsoemanagementservice.api.param.BasicQueryParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.api.param.MonthStatisticsParam;
import com.huawei.dsoe.dsoemanagementservice.api.param.SubServiceDeleteParam;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceStatisticsResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.List;

/**
 * 提供给外部使用的服务的api类
 *
 */
public final class DSOEServiceApi {

    /**
     * Eagerly created singleton holding no state. Both delegates are resolved from Spring on each
     * call.
     */
    private static final DSOEServiceApi INSTANCE = new DSOEServiceApi();

    private DSOEServiceApi() {
    }

    /**
     * @return 服务实例对象
     */
    public static DSOEServiceApi getInstance() {
        return INSTANCE;
    }

    /**
     * 创建服务
     *
     * @param context HTTP请求上下文对象
     * @param serviceReqPara Service操作请求实体对象
     * @return CUDRspID 请求操作结果
     * @throws ServiceException ServiceException
     */
    public CUDRspID createService(HttpContext context, ServiceReqPara serviceReqPara) throws ServiceException {
        return getServiceResourceDelegate().createService(context, serviceReqPara);
    }

    /**
     * 查询服务概要信息
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @return ServiceInformation 服务对象
     * @throws ServiceException ServiceException
     */
    public ServiceInformation getService(HttpContext context, String serviceId) throws ServiceException {
        // The third argument is always the string "false", from Boolean.FALSE.toString(). Callers
        // of this API cannot change it.
        return getServiceResourceDelegate().getService(context, serviceId, Boolean.FALSE.toString());
    }

    /**
     * 删除服务
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @param customizedParam String 定制参数
     * @param toRecycleBin String 是否移动到回收站
     * @return CUDRspID 请求操作结果
     * @throws ServiceException ServiceException
     */
    public CUDRspID deleteService(HttpContext context, String serviceId, String customizedParam, String toRecycleBin)
            throws ServiceException {
        // The last two delegate arguments are fixed to null and "false". Callers of this API
        // cannot set them.
        return getServiceResourceDelegate().deleteService(context, serviceId, customizedParam, toRecycleBin, null,
            Boolean.FALSE.toString());
    }

    /**
     * 更新服务或修改服务状态（部分更新）
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @param serviceReqPara Service操作请求体
     * @return CUDRspID 请求操作结果
     * @throws ServiceException ServiceException
     */
    public CUDRspID patchUpdateService(HttpContext context, String serviceId, ServiceReqPara serviceReqPara)
            throws ServiceException {
        // Same request type as putUpdateService, but sent to the delegate's patch method.
        return getServiceResourceDelegate().patchUpdateService(context, serviceId, serviceReqPara);
    }

    /**
     * 更新服务或修改服务状态
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @param serviceReqPara Service操作请求体
     * @return CUDRspID 请求操作结果
     * @throws ServiceException ServiceException
     */
    public CUDRspID putUpdateService(HttpContext context, String serviceId, ServiceReqPara serviceReqPara)
            throws ServiceException {
        // Same ServiceReqPara type as patchUpdateService, sent to the delegate's put method. Which
        // fields take effect is decided by the delegate.
        return getServiceResourceDelegate().putUpdateService(context, serviceId, serviceReqPara);
    }

    /**
     * 列举一个Service下的多个subService
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @param l2SubServices String DSOE 2.0表示第二级子服务集合命名，以便区分多个第二级子服务
     * @param basicQueryParam 基础查询参数
     * @param sortSubServiceType 子服务排序类型
     * @return BatchSubServiceQueryResult
     * @throws ServiceException ServiceException
     */
    public BatchSubServiceQueryResult getL2SubServiceList(HttpContext context, String serviceId, String l2SubServices,
        BasicQueryParam basicQueryParam, String sortSubServiceType) throws ServiceException {

        // The builder supplies limit, offset, sort, sortType and filter from basicQueryParam.
        BasicQueryParamBuilder builder = new BasicQueryParamBuilder(basicQueryParam);

        // Arguments are positional. Note that sortSubServiceType comes before filter here, and
        // swapping two String arguments would still compile.
        return getServiceResourceDelegate().getL2SubServiceList(context, serviceId, l2SubServices, builder.getLimit(),
            builder.getOffset(), builder.getSort(), builder.getSortType(), sortSubServiceType, builder.getFilter());
    }

    /**
     * 创建第二级子服务
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @param l2SubServices String 命名服务 DSOE 2.0表示第二级子服务集合命名，以便区分多个第二级子服务。
     * @param subServiceReqPara SubServiceReqPara
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID createL2SubService(HttpContext context, String serviceId, String l2SubServices,
        ServiceReqPara subServiceReqPara) throws ServiceException {
        // Passed straight through. serviceId and l2SubServices are not checked here.
        return getServiceResourceDelegate().createL2SubService(context, serviceId, l2SubServices, subServiceReqPara);
    }

    /**
     * 获取1个具体的子服务
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @param l2SubServices String 命名服务
     * @param l2SubServiceId String 第二级子服务ID
     * @return JsonNode
     * @throws ServiceException ServiceException
     */
    public JsonNode getL2SubService(HttpContext context, String serviceId, String l2SubServices, String l2SubServiceId)
        throws ServiceException {
        // The result is raw JsonNode rather than a model type. Its shape is whatever the delegate
        // returns.
        return getServiceResourceDelegate().getL2SubService(context, serviceId, l2SubServices, l2SubServiceId);
    }

    /**
     * 删除具体的子服务
     *
     * @param context HTTP请求上下文对象
     * @param subServiceDeleteParam 删除时的参数
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID deleteL2SubService(HttpContext context, SubServiceDeleteParam subServiceDeleteParam)
            throws ServiceException {
        // Unpacks the parameter object into the delegate's positional order. Many of these
        // arguments share a type, so a reordering would compile without error. A null
        // subServiceDeleteParam throws NullPointerException.
        return getServiceResourceDelegate().deleteL2SubService(context, subServiceDeleteParam.getServiceID(),
            subServiceDeleteParam.getL2SubServices(), subServiceDeleteParam.getL2SubServiceID(),
            subServiceDeleteParam.getIntentProvisonState(), subServiceDeleteParam.getRequestID(),
            subServiceDeleteParam.getReqTimeout(), subServiceDeleteParam.getIsAutoRollback(),
            subServiceDeleteParam.getReqComment(), subServiceDeleteParam.getPreDraftingImplID(),
            subServiceDeleteParam.getCustomizedParam());
    }

    /**
     * 更新子服务或修改子服务状态
     *
     * @param context HTTP请求上下文对象
     * @param serviceId Service 服务ID
     * @param l2SubServices String 命名服务
     * @param l2SubServiceId String 第二级子服务ID
     * @param subServiceReqPara SubServiceReqPara
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID patchL2SubService(HttpContext context, String serviceId, String l2SubServices, String l2SubServiceId,
        ServiceReqPara subServiceReqPara) throws ServiceException {
        // Passed straight through without checks.
        return getServiceResourceDelegate().patchL2SubService(context, serviceId, l2SubServices, l2SubServiceId,
            subServiceReqPara);
    }

    /**
     * 对服务按条件进行统计
     *
     * @param context HTTP请求上下文对象
     * @param filters String 查询条件
     * @param groupby String 分组字段,支持多个字段，用逗号分隔
     * @return StatisticResult 高级查询结果（分组统计，支持多个filed表示同时进行多个字段的分组统计）
     * @throws ServiceException ServiceException
     */
    public StatisticResult statisticService(HttpContext context, String filters, String groupby)
            throws ServiceException {
        // Statistics go through a separate delegate from the other service operations. filters and
        // groupby are passed as raw strings. Per the doc, groupby may hold several comma-separated
        // fields.
        return getServiceStatisticsResourceDelegate().statisticService(context, filters, groupby);

    }

    /**
     * 按月统计服务数量
     *
     * @param context HTTP请求上下文对象
     * @param monthStatisticsParam 服务月统计查询参数
     * @return List<MonthStatistics> 月份的统计信息
     * @throws ServiceException ServiceException
     */
    public List<MonthStatistics> statisticServiceByMonth(HttpContext context, MonthStatisticsParam monthStatisticsParam)
            throws ServiceException {
        // The month range is sent as separate start and end year and month values plus a time zone
        // offset. A null monthStatisticsParam throws NullPointerException.
        return getServiceStatisticsResourceDelegate().statisticServiceByMonth(context,
            monthStatisticsParam.getStartYear(), monthStatisticsParam.getStartMonth(), monthStatisticsParam.getEndYear(),
            monthStatisticsParam.getEndMonth(), monthStatisticsParam.getTimeZoneOffset());
    }

    /**
     * 获取ServiceResourceDelegate对象
     *
     * @return ServiceResourceDelegate
     */
    private ServiceResourceDelegate getServiceResourceDelegate() {
        // Fetched from Spring on every call.
        return SpringContextUtil.getBean(ServiceResourceDelegate.class);
    }

    /**
     * 获取ServiceStatisticsResourceDelegate对象
     *
     * @return ServiceStatisticsResourceDelegate
     */
    private ServiceStatisticsResourceDelegate getServiceStatisticsResourceDelegate() {
        // Fetched from Spring on every call, separately from the service delegate.
        return SpringContextUtil.getBean(ServiceStatisticsResourceDelegate.class);
    }

}
