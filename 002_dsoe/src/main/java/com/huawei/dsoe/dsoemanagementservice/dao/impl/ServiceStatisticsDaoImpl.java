/*
 * Answers service statistics requests: a total count of filtered services, or counts grouped by
 * one or more basic or intent fields, plus monthly quantities. statisticService gathers four
 * statistics mappers into a StatisticsMapperManager and passes them with the filter and grouping
 * to statisticServiceImpl. That method converts the filter to an index PO and returns zero early
 * when the jsonpath check reports an empty match. Without usable group-by items it returns a plain
 * count. Otherwise it takes a single-table fast query when every filter and group field supports
 * it, or picks a mapper query from a scene code. StatisticsResultProcessor then reshapes the rows
 * using a field-to-table map filled before the query runs.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceStatisticsDao;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.FilterConverterV2;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.MainTableProcessHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.helper.StatisticsMapperManager;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.BasicFieldServiceStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.FilterSortPageMapperV2;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.L1IntentFieldServiceStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.L2IntentFieldServiceFastStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.L2IntentFieldServiceStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.ServiceFastStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SortOrGroupByItem;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQueryFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceFastStatisticsFilterPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ServiceStatisticsFilterPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SingleTableSortPageOnServiceFilterOnIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.StatisticGroupByItemPo;
import com.huawei.dsoe.dsoemanagementservice.dao.processor.QueryLogicProcessor;
import com.huawei.dsoe.dsoemanagementservice.dao.processor.StatisticsResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceStatisticsField;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceStatisticsScene;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.MonthStatistics;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceStatisticsDaoImpl extends AbstractDao implements ServiceStatisticsDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatisticsDaoImpl.class);

    /**
     * Milliseconds per second; statisticServiceByMonth multiplies its second-based bounds by this,
     * so a startTime of 1,000,000 reaches the mapper as 1,000,000,000.
     */
    private static final int ONE_SECOND = 1000;

    /**
     * 默认map大小
     */
    private static final int DEFAULT_MAP_SIZE = 10;

    /**
     * Used twice per grouped request: first to record each group item's field in
     * fieldTableMapping, then to read that same map when reshaping the raw result rows.
     */
    @Resource
    @Lazy
    private StatisticsResultProcessor statResultProcessor;
    /**
     * Turns request filter and group-by parameters into persistence objects; every call in this
     * class passes CommitType.COMMITTED.
     */
    @Resource
    @Lazy
    private FilterConverterV2 filterCvtV2;
    @Resource
    @Lazy
    private QueryLogicProcessor queryLogicProcessor;

    /**
     * Each call builds a new StatisticsMapperManager from four freshly looked-up mappers and
     * always statistics committed data by passing the COMMITTED type name.
     */
    @Override
    public StatisticResult statisticService(FilterParams filterParams, GroupByItemParam groupByItemParam)
            throws ServiceException {
        StatisticsMapperManager mapperManager = new StatisticsMapperManager(
                getMapper(BasicFieldServiceStatisticsMapper.class),
                getMapper(L1IntentFieldServiceStatisticsMapper.class),
                getMapper(L2IntentFieldServiceStatisticsMapper.class),
                getMapper(L2IntentFieldServiceFastStatisticsMapper.class));
        return statisticServiceImpl(getMapper(FilterSortPageMapperV2.class), mapperManager, filterParams,
                groupByItemParam, CommitType.COMMITTED.getName());
    }

    /**
     * Bounds arrive in seconds and are converted to milliseconds before the query; only committed
     * data is counted, grouped by month in the given time zone.
     */
    @Override
    public List<MonthStatistics> statisticServiceByMonth(long startTime, long endTime, String timeZoneID) {
        return getServiceFastStatisticsMapper()
                .queryQuantityByMonth(startTime * ONE_SECOND, endTime * ONE_SECOND, timeZoneID,
                        CommitType.COMMITTED.getName());
    }

    /**
     * The filter converter always receives the COMMITTED enum, while commitType is only forwarded
     * into the statistics filter POs and the fast-table lookup.
     */
    private StatisticResult statisticServiceImpl(FilterSortPageMapperV2 filterSortPageMapper,
            StatisticsMapperManager statisticsMapperManager, FilterParams filterParams,
            GroupByItemParam groupByItemParam, String commitType) throws ServiceException {
        StatisticResult statResult = new StatisticResult();
        // 构造过滤条件实体
        LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo =
                filterCvtV2.toSortPageOnServiceFilterOnIndexV2(filterParams, CommitType.COMMITTED);
        // 判断jsonpath条件
        boolean checkJsonPathEmpty = queryLogicProcessor.checkAndProcJsonpathCondition(filterIndexPo);
        // A true result from the jsonpath check yields a result with total quantity 0 and no
        // grouped data, without any database query.
        if (checkJsonPathEmpty) {
            statResult.setTotalQuantity(0L);
            return statResult;
        }

        // 未传分组字段时
        if (null == groupByItemParam) {
            // On the ungrouped count paths the main table is filled into the filter PO before
            // counting; the grouped paths below do not call this helper.
            MainTableProcessHelper.fillAndProcessMainTable(filterIndexPo);
            statResult.setTotalQuantity(filterSortPageMapper.filterQueryServicesCount(filterIndexPo));
            return statResult;
        }

        // 构造分组条件
        List<StatisticGroupByItemPo> statGroupByItemPoList = constructStatGroupByItemPoList(groupByItemParam);

        // Items for which the converter returned null are dropped, so a grouping whose items were
        // all dropped falls back to the same plain count as no grouping.
        if (statGroupByItemPoList.isEmpty()) {
            MainTableProcessHelper.fillAndProcessMainTable(filterIndexPo);
            statResult.setTotalQuantity(filterSortPageMapper.filterQueryServicesCount(filterIndexPo));
            return statResult;
        }

        // Filled once per group item below and read by dealResultList after the query, so the loop
        // must finish before results are processed.
        Map<String, String> fieldTableMapping = Maps.newHashMapWithExpectedSize(DEFAULT_MAP_SIZE);
        for (StatisticGroupByItemPo statisticgroupByItemPo : statGroupByItemPoList) {
            statResultProcessor.dealServiceStatisticItemPo(statisticgroupByItemPo, fieldTableMapping);
        }

        // True only when every AND filter item, every OR filter item and every group item support
        // fast statistics; the group list is non-empty here.
        boolean fastStatisticsCondition = checkFastStatisticsCondition(filterIndexPo, statGroupByItemPoList);
        List<Map<String, Object>> resultList;
        if (fastStatisticsCondition) {
            resultList = makeFastServiceStatistics(statisticsMapperManager, statGroupByItemPoList, filterIndexPo,
                    commitType);
        } else {
            ServiceStatisticsFilterPo statisticsFilterPo =
                    new ServiceStatisticsFilterPo(filterIndexPo, statGroupByItemPoList, commitType);
            resultList = makeServiceStatistics(statisticsMapperManager, statGroupByItemPoList, statisticsFilterPo);
        }
        // 处理统计后的list
        List<Map<String, Object>> statTempResult = statResultProcessor.dealResultList(resultList, fieldTableMapping);
        // 数据转换
        return statResultProcessor.convertStatisticResult(statTempResult, groupByItemParam);
    }

    /**
     * Chooses a mapper query from the kinds of the group-by fields. A null scene or an unlisted
     * one leaves the result as an empty list, so result processing sees no rows.
     */
    private List<Map<String, Object>> makeServiceStatistics(StatisticsMapperManager statisticsMapperManager,
            List<StatisticGroupByItemPo> statGroupByItemPoList, ServiceStatisticsFilterPo statisticsFilterPo)
            throws ServiceException {
        List<Map<String, Object>> resultList = Lists.newArrayList();
        // 解析统计场景
        ServiceStatisticsScene statisticsScene = parseStatisticsScene(statGroupByItemPoList);

        if (statisticsScene != null) {
            switch (statisticsScene) {
                // 场景1：基础字段统计
                case BASIC_ONLY:
                    BasicFieldServiceStatisticsMapper statMapper = statisticsMapperManager.getBasicFieldMapper();
                    resultList = Exceptions
                            .of(() -> statMapper.groupByStatisticsWithBasicField(statisticsFilterPo));
                    break;
                // 场景2：L1意图字段统计，区分一个或两个L1意图字段
                case L1INTENT_ONLY:
                    L1IntentFieldServiceStatisticsMapper statMapper1 = statisticsMapperManager.getL1IntentFieldMapper();
                    // One L1 intent item uses the single-field query; any other count in this
                    // scene uses the two-field query.
                    resultList = statGroupByItemPoList.size() == 1
                            ? Exceptions.of(
                            () -> statMapper1.groupByStatisticsWithOneL1IntentField(statisticsFilterPo))
                            : Exceptions.of(
                            () -> statMapper1.groupByStatisticsWithTwoL1IntentFields(statisticsFilterPo));
                    break;
                // 场景3：L2意图字段统计
                case L2INTENT_ONLY:
                    L2IntentFieldServiceStatisticsMapper statMapper2 = statisticsMapperManager.getL2IntentFieldMapper();
                    resultList = statMapper2.groupByStatisticsWithL2IntentField(statisticsFilterPo);
                    break;
                // 场景4：基础字段+L1意图字段
                case BASIC_L1INTENT:
                    BasicFieldServiceStatisticsMapper statMapper3 = statisticsMapperManager.getBasicFieldMapper();
                    resultList = Exceptions
                            .of(() -> statMapper3.groupByStatisticsWithBasicAndL1IntentField(statisticsFilterPo));
                    break;
                // 场景5：基础字段+L2意图字段
                case BASIC_L2INTENT:
                    L2IntentFieldServiceStatisticsMapper statMapper4 = statisticsMapperManager.getL2IntentFieldMapper();
                    resultList = Exceptions
                            .of(() -> statMapper4.groupByStatisticsWithBasicAndL2IntentField(statisticsFilterPo));
                    break;
                // 场景6：L1意图字段+L2意图字段
                case L1INTENT_L2INTENT:
                    L2IntentFieldServiceStatisticsMapper statMapper5 = statisticsMapperManager.getL2IntentFieldMapper();
                    resultList = Exceptions
                            .of(() -> statMapper5.groupByStatisticsWithL1AndL2IntentField(statisticsFilterPo));
                    break;
                default:
                    break;
            }
        }

        return resultList;
    }

    /**
     * Retargets the query to the fast statistics table named for commitType. Every group item and
     * every filter item has its field type overwritten, and these are the same objects held in
     * filterIndexPo, so the caller's filter PO is changed too. The AND and OR maps are flattened
     * into plain lists, dropping their keys, and the user info is copied into the new single-table
     * PO.
     */
    private List<Map<String, Object>> makeFastServiceStatistics(StatisticsMapperManager statisticsMapperManager,
            List<StatisticGroupByItemPo> statGroupByItemPoList, LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo,
            String commitType) throws ServiceException {
        for (StatisticGroupByItemPo groupByItemPo : statGroupByItemPoList) {
            // Group items point at the same fast table that the filters are switched to below, so
            // all parts of the query address one table.
            groupByItemPo.setFieldType(ServiceFieldUtil.getFastStatisticsServiceSpecialIndexTable(commitType));
        }
        List<LikeQueryFilterItemPo> andFilterList = Lists.newArrayList();
        List<LikeQueryFilterItemPo> orFilterList = Lists.newArrayList();
        String serviceFastStatisticsTable = ServiceFieldUtil.getFastStatisticsServiceSpecialIndexTable(commitType);
        // Items from all AND map entries end up in one list, in the map's iteration order.
        for (Entry<String, List<LikeQueryFilterItemPo>> filterMapEntry : filterIndexPo.getAndFilterMap().entrySet()) {
            filterMapEntry.getValue().forEach(filterItemPo -> {
                filterItemPo.setFieldType(serviceFastStatisticsTable);
                andFilterList.add(filterItemPo);
            });
        }
        for (Entry<String, List<LikeQueryFilterItemPo>> filterMapEntry : filterIndexPo.getOrFilterMap().entrySet()) {
            filterMapEntry.getValue().forEach(filterItemPo -> {
                filterItemPo.setFieldType(serviceFastStatisticsTable);
                orFilterList.add(filterItemPo);
            });
        }
        SingleTableSortPageOnServiceFilterOnIndexPo filterOnIndexPo =
                new SingleTableSortPageOnServiceFilterOnIndexPo(andFilterList, orFilterList);
        filterOnIndexPo.setType(commitType);
        // The user info is carried over by hand, since the new single-table PO is built only from
        // the two filter lists.
        filterOnIndexPo.setUserInfoParam(filterIndexPo.getUserInfoParam());
        ServiceFastStatisticsFilterPo statisticsFilterPo =
                new ServiceFastStatisticsFilterPo(filterOnIndexPo, statGroupByItemPoList, commitType);
        return Exceptions.of(() -> statisticsMapperManager.getL2IntentFieldFastStatMapper()
                .fastGroupByServiceStatistics(statisticsFilterPo));
    }

    /**
     * Keeps the request order of group items, which the scene code depends on. Null conversions
     * are skipped; the first item with an unsupported field type throws, aborting the whole
     * statistic.
     */
    private List<StatisticGroupByItemPo> constructStatGroupByItemPoList(GroupByItemParam groupByItemParam)
            throws ServiceException {
        List<StatisticGroupByItemPo> statisticItemPoList = Lists.newArrayList();
        for (SortOrGroupByItem groupByItem : groupByItemParam.getGroupByItems()) {
            StatisticGroupByItemPo groupByItemPo =
                    filterCvtV2.buildGroupByItem("", groupByItem, CommitType.COMMITTED);
            if (null == groupByItemPo) {
                continue;
            }
            // 检查分组项字段是否合法
            checkStatisticGroupByItemPo(groupByItemPo);

            statisticItemPoList.add(groupByItemPo);
        }

        return statisticItemPoList;
    }

    /**
     * Accepts only basic fields and intent fields; a null field basic type matches neither name
     * and is rejected with BadReqException.
     */
    private void checkStatisticGroupByItemPo(StatisticGroupByItemPo groupByItemPo) throws ServiceException {
        // 仅支持基础字段和业务意图字段分组
        String groupByFieldBasicType = groupByItemPo.getFieldBasicType();
        if (!ServiceFieldType.BASIC_FIELD.getName().equals(groupByFieldBasicType) && !ServiceFieldType.INTENT_FIELD
                .getName().equals(groupByFieldBasicType)) {
            throw new BadReqException(ExceptionErrorCode.GROUPBY_FIELDTYPE_NOTSUPPORT);
        }
    }

    /**
     * Returns whatever ServiceStatisticsScene maps the code to; makeServiceStatistics treats a
     * null scene as no result.
     */
    private ServiceStatisticsScene parseStatisticsScene(List<StatisticGroupByItemPo> statGroupByItemPoList) {
        byte sceneCode = calcStatSceneCode(statGroupByItemPoList);
        return ServiceStatisticsScene.fromSceneCode((int) sceneCode);
    }

    /**
     * Encodes the ordered field kinds as base-N digits, with N the number of
     * ServiceStatisticsField constants and the first item as the lowest digit. For N = 3, kinds
     * valued 1 then 2 give 1 + 2 * 3 = 7, while the reverse order gives 2 + 1 * 3 = 5. Math.pow
     * returns a double, and the compound assignment narrows each sum back to byte.
     */
    private byte calcStatSceneCode(List<StatisticGroupByItemPo> statGroupByItemPoList) {
        byte sceneCode = 0;
        int index = 0;
        int fieldKindNum = ServiceStatisticsField.values().length;
        for (StatisticGroupByItemPo groupByItemPo : statGroupByItemPoList) {
            ServiceStatisticsField statisticsField = parseServiceStatisticsField(groupByItemPo);
            sceneCode += statisticsField.getValue() * Math.pow(fieldKindNum, index++);
        }
        return sceneCode;
    }

    /**
     * Basic fields map to BASIC_FIELD; any other item, which after checkStatisticGroupByItemPo is
     * an intent field, is L2INTENT when flagged as in the special table and L1INTENT otherwise.
     */
    private ServiceStatisticsField parseServiceStatisticsField(StatisticGroupByItemPo groupByItemPo) {
        if (ServiceFieldType.BASIC_FIELD.getName().equals(groupByItemPo.getFieldBasicType())) {
            return ServiceStatisticsField.BASIC_FIELD;
        }
        if (groupByItemPo.isServiceFieldInSpecial()) {
            return ServiceStatisticsField.L2INTENT;
        }
        return ServiceStatisticsField.L1INTENT;
    }

    /**
     * Returns false at the first unsupported item. Empty AND and OR filter maps add no constraint,
     * so only the group items decide in that case.
     */
    private boolean checkFastStatisticsCondition(LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo,
            List<StatisticGroupByItemPo> statGroupByItemPoList) {
        // 查询条件中有不支持快速统计的字段
        for (Entry<String, List<LikeQueryFilterItemPo>> filterMapEntry : filterIndexPo.getAndFilterMap().entrySet()) {
            for (LikeQueryFilterItemPo filterItemPo : filterMapEntry.getValue()) {
                if (filterItemPo.isFastStatisticsField()) {
                    continue;
                }
                return false;
            }
        }
        for (Entry<String, List<LikeQueryFilterItemPo>> filterMapEntry : filterIndexPo.getOrFilterMap().entrySet()) {
            for (LikeQueryFilterItemPo filterItemPo : filterMapEntry.getValue()) {
                if (filterItemPo.isFastStatisticsField()) {
                    continue;
                }
                return false;
            }
        }
        // 分组条件有不支持快速统计的字段
        for (StatisticGroupByItemPo groupByItemPo : statGroupByItemPoList) {
            if (groupByItemPo.isFastStatisticsFeild()) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Supplies this class's logger to AbstractDao.
     */
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Looks the mapper up on every call rather than caching it.
     */
    private ServiceFastStatisticsMapper getServiceFastStatisticsMapper() {
        return getMapper(ServiceFastStatisticsMapper.class);
    }
}
