/*
 * Answers service statistics requests, either counts grouped under a filter or counts per month
 * over a year and month range. Each grouped request is keyed by the JSON of its filter, group-by
 * and user parameters. A request first polls the result cache. Only the request that wins the
 * querying mark for that key runs the database statistics, caches the result and releases the
 * mark. Identical concurrent requests keep polling until the result appears or the wait times out.
 * Both entry points tag the logging thread context for the length of the call.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.dao.cache.StatisticsCacheManager;
import com.huawei.dsoe.dsoemanagementservice.dao.cache.StatisticsParamEntity;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceStatisticsResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceStatisticsHandler;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.validator.QueryParamValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.TimeParamValidator;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 统计delegate
 *
 */
@Component
@Lazy
public class ServiceStatisticsResourceDelegateImpl implements ServiceStatisticsResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatisticsResourceDelegateImpl.class);

    /* 等待其他请求查询结果的超时时间（毫秒） */
    private static final long EXPIRE_TIME_WAIT_QUERY = 25 * 1000L;

    /**
     * Pause between polls while another request holds the querying mark; with the 25 second limit,
     * a waiting request polls at most about 125 times.
     */
    private static final long EXPIRE_TIME_WAIT_NEXT_TRYLOCK = 200L;

    /** 最大支持多组合统计的GROUP BY中字段的个数 */
    private static final int MAX_SUPPORT_GROUPBY_ITEM_NUM = 2;

    @Resource
    @Lazy
    private ServiceStatisticsHandler serviceStatisticsHandler;

    @Resource
    @Lazy
    private StatisticsCacheManager cacheManager;

    @Resource
    @Lazy
    private QueryParamHandler queryParamHandler;

    @Resource
    @Lazy
    private QueryParamValidator paramValidator;


    /**
     * 查询服务统计数据
     * 优先使用缓存中的统计结果，否则查询数据库统计并缓存
     *
     * @return 返回统计结果
     * @throws ServiceException 公共异常
     */
    @Override
    public StatisticResult statisticService(HttpContext httpContext, String filters, String groupby)
        throws ServiceException {
        try {
            // Log4j thread context entry for this request's log output; the outer finally clears
            // the whole thread context, so nothing set here stays on a pooled thread for the next
            // request.
            ThreadContext.put("ROUTINGKEY", "statistics");
            UserInfoParam userInfoParam = HttpRequestParser.extractUserInfoParam(httpContext);

            // 检查缓存中是否有合适的现成的统计数据
            StatisticsParamEntity paramEntity = new StatisticsParamEntity(filters, groupby, userInfoParam);
            // The parameters serialise to the cache key, so requests with the same filters,
            // group-by and user information share both the cached result and the querying mark,
            // and any difference in them gives a different key.
            String queryKey = JsonUtil.toJson(paramEntity);
            // Null here means this request now holds the querying mark for the key and must
            // compute the result; a non-null value came from the cache.
            StatisticResult statResult = acquireStatResultAndWait(queryKey);
            if (null != statResult) {
                return statResult;
            }

            try {
                // 再次检查一遍缓存中是否有合适的现成的统计数据
                statResult = this.cacheManager.getStatisticResult(queryKey);
                if (null != statResult) {
                    LOGGER.info("Load statistic result from cache.");
                    return statResult;
                }

                // 查询数据库并统计
                statResult = statisticServiceFromDb(filters, userInfoParam, groupby);

                // 缓存统计结果
                this.cacheManager.putStatisticResult(queryKey, statResult);
            }
            finally {
                // Released in finally, so a failed validation or database query still frees the
                // key; otherwise waiting requests would keep polling until their 25 second
                // timeout.
                this.cacheManager.removeQuerying(queryKey);
            }
            return statResult;
        }
        finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Monthly statistics skip the result cache and the querying mark; the time range is checked
     * before the handler runs. Without a time zone offset the months are those of the service's own
     * time zone.
     */
    @Override
    public List<MonthStatistics> statisticServiceByMonth(HttpContext httpContext, Integer startYear, Integer startMonth,
        Integer endYear, Integer endMonth, Long timeZoneOffset) throws ServiceException {
        try {
            ThreadContext.put("ROUTINGKEY", "statistics");
            TimeParamValidator.checkTimeParam(startYear, startMonth, endYear, endMonth);
            // Validation runs before the handler, so an invalid range throws before any query.
            // getRawOffset gives the default zone's standard offset in milliseconds without
            // daylight saving, e.g. 28800000 for UTC+8, widened to long for the handler.
            return serviceStatisticsHandler
                .getQuantityByMonth(startYear, startMonth, endYear, endMonth,
                    timeZoneOffset == null ? TimeZone.getDefault().getRawOffset() : timeZoneOffset);
        }
        finally {
            ThreadContext.clearAll();
        }
    }

    /**
     * Polls until one of three things happens: the cache holds a result for the key, this request
     * acquires the querying mark (it then returns null), or 25 seconds pass. The cache is read
     * before the deadline check, so a result that lands after the deadline is still returned. A
     * request past its deadline gets REQUEST_TIMEOUT even if the mark has meanwhile become free.
     */
    private StatisticResult acquireStatResultAndWait(String queryKey)
        throws ServiceException {
        long end = System.currentTimeMillis() + EXPIRE_TIME_WAIT_QUERY;
        while (true) {
            StatisticResult statResult = this.cacheManager.getStatisticResult(queryKey);
            if (null != statResult) {
                LOGGER.info("Load statistic result from cache.");
                return statResult;
            }

            if (System.currentTimeMillis() > end) {
                LOGGER.error("statisticService wait query timeout");
                throw new InnerServiceException(ExceptionErrorCode.REQUEST_TIMEOUT);
            }

            if (this.cacheManager.applyQuerying(queryKey)) {
                return null;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(EXPIRE_TIME_WAIT_NEXT_TRYLOCK);
            }
            catch (InterruptedException e) {
                // Interruption is reported as an inner-process failure rather than as a timeout.
                LOGGER.warn("statisticService sleep was interrupted");
                throw new InnerServiceException("management.inner_process.failed",
                    "statisticService sleep was interrupted");
            }
        }
    }

    /**
     * Builds filter parameters without paging parameters and with includeRecycle passed as false,
     * validates the filters, parses the group-by JSON and runs the statistics; when groupby is
     * empty, the handler receives a null group-by object.
     */
    private StatisticResult statisticServiceFromDb(String filters, UserInfoParam userInfoParam, String groupby)
        throws ServiceException {
        //构造过滤参数
        FilterParams filterParams = queryParamHandler.buildFilterParams(null, filters, false, userInfoParam);
        this.paramValidator.validate(filterParams.getFilters());
        GroupByItemParam groupByItemParam = extractGroupByParams(groupby);
        return serviceStatisticsHandler.statisticService(filterParams, groupByItemParam);
    }

    /**
     * 构造服务实例多组合统计参数
     * 对JSON中的元素做了检查
     *
     * @param groupby qo中的groupby内容，json格式的
     */
    private GroupByItemParam extractGroupByParams(String groupby) throws ServiceException {
        // Null or empty groupby means no grouping.
        if (StringUtils.isEmpty(groupby)) {
            return null;
        }
        GroupByItemParam groupByItemParam = JsonUtil.fromJson(groupby, GroupByItemParam.class);
        // More than two group-by fields is a bad request: two items pass, three throw
        // GROUPBY_ITEMNUM_EXCEED.
        if (groupByItemParam.getGroupByItems().size() > MAX_SUPPORT_GROUPBY_ITEM_NUM) {
            throw new BadReqException(ExceptionErrorCode.GROUPBY_ITEMNUM_EXCEED);
        }
        return groupByItemParam;
    }
}
