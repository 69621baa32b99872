/*
 * Declares filtered queries over service implementations. It gives JSON lists of sub-service and
 * of designed implementations, and grouped statistics for each kind. It also gives a filtered page
 * of member service ids. All take SubServiceImplFilterParams, so one filter object can drive both
 * a list and its statistics.
 */
package com.huawei.dsoe.dsoemanagementservice.dao;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

public interface SubServiceDao {

    /**
     * 通过service基本信息,和模型属性信息查询实现列表
     *
     * @param subServiceImplFilterParams 过滤参数
     * @return BatchQueryResult<JsonNode> 符合过滤条件的实现列表
     * @throws ServiceException 服务异常
     */
    BatchQueryResult<JsonNode> getSubServiceImplList(SubServiceImplFilterParams subServiceImplFilterParams,
        Boolean includeReq) throws ServiceException;

    /**
     * Takes the same filter type as getSubServiceImplList plus a group-by item, returning grouped
     * statistics instead of rows.
     */
    StatisticResult statisticSubServiceImpls(SubServiceImplFilterParams filterParams,
        GroupByItemParam groupByItem) throws ServiceException;

    /**
     * Returns only matching member service ids, wrapped in the same BatchQueryResult type the list
     * queries use.
     */
    BatchQueryResult<String> filterQueryMemberServiceIds(SubServiceImplFilterParams filterParams)
        throws ServiceException;

    /**
     * Matches getSubServiceImplList in signature for designed implementations; includeReq is a
     * boxed Boolean, so null is a possible argument.
     */
    BatchQueryResult<JsonNode> getServiceDesignedImplList(SubServiceImplFilterParams subServiceImplFilterParams,
        Boolean includeReq) throws ServiceException;

    StatisticResult statisticDesignedServiceImpls(SubServiceImplFilterParams filterParams,
        GroupByItemParam groupByItem) throws ServiceException;
}
