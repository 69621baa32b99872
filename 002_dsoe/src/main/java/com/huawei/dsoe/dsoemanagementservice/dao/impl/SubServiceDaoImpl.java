/*
 * Filters, sorts, pages and counts the distinct members belonging to one service by handing the
 * work to SubServiceImplFilterSortPageImpl together with the mappers it should use. No state is
 * kept besides the injected helper: each method fetches mapper instances from AbstractDao's
 * getMapper at call time and passes them in, so the helper decides which statements run. Two
 * families are served: sub-service implementations, with list, statistics and member-id queries,
 * and designed service implementations, with list and statistics queries.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.SubServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.DesignedServiceImplMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.DesignedServiceImplStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.SubServiceImplFastStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.SubServiceImplMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.SubServiceImplStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 归属于一个服务的distinct多个成员的筛选、排序、分页、统计实现操作
 */
@Component
@Lazy
public class SubServiceDaoImpl extends AbstractDao implements SubServiceDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(SubServiceDaoImpl.class);

    /**
     * Holds all filtering, sorting, paging and statistics logic; this class only chooses which
     * mappers it receives.
     */
    @Resource
    @Lazy
    private SubServiceImplFilterSortPageImpl filterSortPageImpl;

    @Override
    public BatchQueryResult<JsonNode> getSubServiceImplList(SubServiceImplFilterParams filterParams,
            Boolean needCount) throws ServiceException {
        // needCount is passed through unchanged; whether a total is computed is left to the
        // helper.
        return filterSortPageImpl
                .querySubServiceImplList(getSubServiceImplMapper(), filterParams, needCount);
    }

    @Override
    public StatisticResult statisticSubServiceImpls(SubServiceImplFilterParams filterParams,
                                                    GroupByItemParam groupByParam) throws ServiceException {
        // Sub-service statistics receive three mappers, the regular statistics mapper, the fast
        // statistics mapper and the base list mapper, leaving the helper to decide how each is
        // used.
        return filterSortPageImpl.statisticSubServiceImpls(getSubServiceImplStatisticsMapper(),
            getSubServiceImplFastStatisticsMapper(), getSubServiceImplMapper(), filterParams, groupByParam);
    }

    @Override
    public BatchQueryResult<String> filterQueryMemberServiceIds(SubServiceImplFilterParams filterParams) throws ServiceException {
        // Member service ids are filtered with the same base mapper as the list query, so changes
        // to SubServiceImplMapper affect both.
        return filterSortPageImpl.filterMemberQueryServiceIds(getSubServiceImplMapper(), filterParams);
    }

    @Override
    public BatchQueryResult<JsonNode> getServiceDesignedImplList(SubServiceImplFilterParams filterParams, Boolean needCount)
            throws ServiceException {
        // Designed implementations use their own mapper but the same SubServiceImplFilterParams
        // type as the sub-service queries.
        return filterSortPageImpl
                .queryServiceDesignedImplList(getDesignedServiceImplMapper(), filterParams, needCount);
    }

    @Override
    public StatisticResult statisticDesignedServiceImpls(SubServiceImplFilterParams filterParams,
                                                         GroupByItemParam groupByParam) throws ServiceException {
        // Unlike the sub-service statistics, designed statistics get no fast statistics mapper,
        // only the statistics mapper and the base mapper.
        return filterSortPageImpl.statisticDesignedServiceImpls(getDesignedServiceImplStatisticsMapper(),
            getDesignedServiceImplMapper(), filterParams, groupByParam);
    }

    /**
     * Each of these helpers fetches its mapper from AbstractDao on every call instead of holding
     * it in a field.
     */
    private SubServiceImplMapper getSubServiceImplMapper() {
        return getMapper(SubServiceImplMapper.class);
    }

    private SubServiceImplFastStatisticsMapper getSubServiceImplFastStatisticsMapper() {
        return getMapper(SubServiceImplFastStatisticsMapper.class);
    }

    private SubServiceImplStatisticsMapper getSubServiceImplStatisticsMapper() {
        return getMapper(SubServiceImplStatisticsMapper.class);
    }

    private DesignedServiceImplMapper getDesignedServiceImplMapper() {
        return getMapper(DesignedServiceImplMapper.class);
    }

    private DesignedServiceImplStatisticsMapper getDesignedServiceImplStatisticsMapper() {
        return getMapper(DesignedServiceImplStatisticsMapper.class);
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
