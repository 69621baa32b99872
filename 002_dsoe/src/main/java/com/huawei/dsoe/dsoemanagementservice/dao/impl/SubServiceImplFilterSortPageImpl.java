/*
 * Runs filtered, sorted and paged queries and group-by statistics over sub-service
 * implementations, against either the uncommitted (designed) store or the committed store, through
 * mappers passed in by the caller. Each list query first builds a SubServiceImplFilterQueryPo in
 * buildSubSrvImplFilterPo and returns an empty result when that yields null. When a sort field is
 * present, a mapper first returns ordered unique ids and queryOrderNodesByUniqueIDs loads the rows
 * in batches and restores that order. The same query object is reused for the total count after
 * its sort field is cleared. Statistics either run a plain count when there is no group-by, or run
 * a group-by query, choosing a fast mapper when every group-by field is in the sub index table.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.cbb.exception.FunctionTR;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceUpgradeInfoDao;
import com.huawei.dsoe.dsoemanagementservice.dao.cache.NodeTypeListCache;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.FilterConverterHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.FilterConverterV2;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.ModelSchemaMgr;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.DesignedServiceImplMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.DesignedServiceImplStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.SubServiceImplFastStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.SubServiceImplMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mapper.SubServiceImplStatisticsMapper;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.NodeUpgradeInfoMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.po.FulfillmentNodeInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.QuerySortFieldPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.StatisticGroupByItemPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SubServiceImplFilterQueryPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.SubServiceImplStatisticPo;
import com.huawei.dsoe.dsoemanagementservice.dao.processor.QueryLogicProcessor;
import com.huawei.dsoe.dsoemanagementservice.dao.processor.StatisticsResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class SubServiceImplFilterSortPageImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(SubServiceImplFilterSortPageImpl.class);

    /**
     * Only the expected-size hint for the column-to-field mappings built per statistics call; the
     * maps still grow past it.
     */
    private static final int DEFAULT_MAP_SIZE = 10;

    /**
     * Ids per mapper call in queryOrderNodesByUniqueIDs, so 120 ids become three calls of 50, 50
     * and 20.
     */
    private static final int SELECT_PARTITION_SIZE = 50;

    @Resource
    @Lazy
    private StatisticsResultProcessor statResultProcessor;

    @Resource
    @Lazy
    private QueryLogicProcessor queryLogicProcessor;

    @Resource
    @Lazy
    private FilterConverterV2 filterCvtV2;

    @Resource
    @Lazy
    private ServiceUpgradeInfoDao nodeUpgradeInfoDao;

    @Resource
    @Lazy
    private ModelSchemaMgr modelSchemaMgr;

    @Resource
    @Lazy
    private SubServiceImplFilterSortPageImplHelper sortPageImplHelper;

    /**
     * Lists uncommitted implementations. Without a sort, one mapper call returns the rows
     * directly; with a sort, the mapper returns ordered ids that are then loaded in batches.
     * Upgrade info is not read for this store, so the helper receives an empty map.
     */
    public BatchQueryResult<JsonNode> queryServiceDesignedImplList(DesignedServiceImplMapper designedSrvImplMapper,
            SubServiceImplFilterParams filterParams, Boolean needCount)
            throws ServiceException {
        // 构造Mapper核心查询参数
        SubServiceImplFilterQueryPo filterQueryPo =
                buildSubSrvImplFilterPo(filterParams, CommitType.UNCOMMITTED);
        // 空内容，直接返回
        if (filterQueryPo == null) {
            return new BatchQueryResult<>();
        }

        List<FulfillmentNodeInfoPo> nodeInfoPos;
        // The sort field decides which mapper query runs, so it must still be set at this point;
        // it is cleared only after the list query.
        if (filterQueryPo.getSortPo() == null) {
            nodeInfoPos = Exceptions.of(() -> designedSrvImplMapper.filterQuerySubServiceImpls(filterQueryPo));
        } else {
            List<String> nodeUniqueIds = Exceptions
                .of(() -> designedSrvImplMapper.filterSortQuerySubServiceImpls(filterQueryPo));
            nodeInfoPos = queryOrderNodesByUniqueIDs(nodeUniqueIds, designedSrvImplMapper::querySubServiceImpls);
        }
        // 总数查询，去除排序参数
        filterQueryPo.setSortPo(null);
        // Only an explicit Boolean.FALSE skips the count and reports -1; null or true runs the
        // count query on the now unsorted query object.
        Long subServiceImplCount = (!Objects.isNull(needCount) && !needCount)
                ? (long) -1
                : Exceptions.of(() -> designedSrvImplMapper.filterQuerySubServiceImplsCount(filterQueryPo));
        return sortPageImplHelper.buildQueryResult(nodeInfoPos, Maps.newHashMap(), subServiceImplCount);
    }

    /**
     * Lists committed implementations, using special-index and member-field sort paths, and also
     * attaches upgrade info for the returned rows before the count is taken.
     */
    public BatchQueryResult<JsonNode> querySubServiceImplList(SubServiceImplMapper subServiceImplMapper,
            SubServiceImplFilterParams filterParams, Boolean needCount)
            throws ServiceException {
        // 构造Mapper核心查询参数
        SubServiceImplFilterQueryPo filterQueryPo = buildSubSrvImplFilterPo(filterParams, CommitType.COMMITTED);
        // 空内容，直接返回
        if (filterQueryPo == null) {
            return new BatchQueryResult<>();
        }

        QuerySortFieldPo sortPo = filterQueryPo.getSortPo();
        List<FulfillmentNodeInfoPo> nodeInfoPoList = null == sortPo
                ? filterQuerySubServiceImpls(subServiceImplMapper, filterQueryPo)
                : filterSortQuerySubServiceImpls(subServiceImplMapper, filterQueryPo, sortPo);

        // Gathered only for the rows of this page; an empty page gives an empty map without a DAO
        // call.
        Map<String, NodeUpgradeInfoMO> nodeUpgradeInfoMoMap = collectNodeUpgradeInfoMap(nodeInfoPoList);
        // 总数查询，去除排序参数
        filterQueryPo.setSortPo(null);
        Long subServiceImplCount = (!Objects.isNull(needCount) && !needCount)
                ? (long) -1
                : Exceptions.of(() -> subServiceImplMapper.filterQuerySubServiceImplsCount(filterQueryPo));
        return sortPageImplHelper.buildQueryResult(nodeInfoPoList, nodeUpgradeInfoMoMap, subServiceImplCount);
    }

    /**
     * 复合查询查询SubService的Id
     *
     * @param subServiceImplMapper 数据库访问接口，Mapper
     * @param filterParams 查询条件
     * @return 返回符合条件的查询结果, 数据包括Id, 总结果数量
     * @throws ServiceException ServiceException
     */
    public BatchQueryResult<String> filterMemberQueryServiceIds(SubServiceImplMapper subServiceImplMapper,
            SubServiceImplFilterParams filterParams)
            throws ServiceException {
        // 构造Mapper核心查询参数
        SubServiceImplFilterQueryPo filterQueryPo = buildSubSrvImplFilterPo(filterParams, CommitType.COMMITTED);
        // 空内容，直接返回
        if (filterQueryPo == null) {
            return new BatchQueryResult<>();
        }

        // Both id queries run without a sort, and unlike the list methods the count always runs
        // here.
        filterQueryPo.setSortPo(null);
        List<byte[]> byteServiceIdList =
                Exceptions.of(() -> subServiceImplMapper.filterQueryMemberServiceIds(filterQueryPo));
        Long serviceIdCount = Exceptions
                .of(() -> subServiceImplMapper.filterQueryMemberServiceIdsCount(filterQueryPo));

        // The mapper returns ids as byte arrays; they are turned into strings in the order
        // returned.
        return constructServiceIdsResult(byteServiceIdList, serviceIdCount);
    }

    /**
     * Returns null in two cases that callers turn into an empty result: the node type resolves to
     * no types in NodeTypeListCache, or the jsonpath check reports the filter as invalid. The
     * service-id and special-index settings are applied before that check, so it sees the fully
     * prepared query object.
     */
    @Nullable
    private SubServiceImplFilterQueryPo buildSubSrvImplFilterPo(SubServiceImplFilterParams filterParams,
            CommitType serviceCommitType) throws ServiceException {
        String nodeType = filterParams.getNodeType();
        List<String> nodeTypeList = NodeTypeListCache.queryNodeTypes(nodeType);
        if (CollectionUtils.isEmpty(nodeTypeList)) {
            LOGGER.warn("NodeType {} is invalid, will ignore.", nodeType);
            return null;
        }

        LikeQuerySortPageOnServiceFilterOnIndexPo queryIndexPo =
                filterCvtV2.toSortPageOnServiceFilterOnIndexV2(filterParams, serviceCommitType);
        SubServiceImplFilterQueryPo filterQueryPo = new SubServiceImplFilterQueryPo(nodeTypeList, queryIndexPo);
        processSpecialFieldForQuery(queryIndexPo, filterQueryPo, nodeType, serviceCommitType);

        // A true result means the jsonpath filter value is invalid, so nothing is queried.
        boolean isFilterValueInvalid = queryLogicProcessor.checkAndProcJsonpathCondition(filterQueryPo);
        if (isFilterValueInvalid) {
            return null;
        }
        return filterQueryPo;
    }

    /**
     * Statistics over uncommitted implementations. Unlike buildSubSrvImplFilterPo, the jsonpath
     * check runs on the converted filter before the node types are resolved; either failure
     * returns a total of 0. With no group-by items the result holds just the filtered count;
     * otherwise a group-by query runs and its rows are renamed and converted according to
     * groupByParam.
     */
    public StatisticResult statisticDesignedServiceImpls(DesignedServiceImplStatisticsMapper statisticsMapper,
            DesignedServiceImplMapper designedServiceImplMapper, SubServiceImplFilterParams filterParams,
            GroupByItemParam groupByParam)
            throws ServiceException {
        StatisticResult statResult = new StatisticResult();
        LikeQuerySortPageOnServiceFilterOnIndexPo queryIndexPo =
                filterCvtV2.toSortPageOnServiceFilterOnIndexV2(filterParams, CommitType.UNCOMMITTED);
        if (queryLogicProcessor.checkAndProcJsonpathCondition(queryIndexPo)) {
            statResult.setTotalQuantity(0L);
            return statResult;
        }
        String nodeType = filterParams.getNodeType();
        List<String> nodeTypeList = NodeTypeListCache.queryNodeTypes(nodeType);
        if (CollectionUtils.isEmpty(nodeTypeList)) {
            statResult.setTotalQuantity(0L);
            return statResult;
        }

        List<StatisticGroupByItemPo> groupByItemPos =
                filterCvtV2.convertGroupByParam2POs(groupByParam, nodeType, CommitType.UNCOMMITTED);
        if (groupByItemPos.isEmpty()) {
            SubServiceImplFilterQueryPo filterQueryPo = new SubServiceImplFilterQueryPo(nodeTypeList, queryIndexPo);
            // Applies only the service-id field here, because the uncommitted path stops before
            // any special index lookup.
            processSpecialFieldForQuery(queryIndexPo, filterQueryPo, nodeType, CommitType.UNCOMMITTED);
            Long totalNum = designedServiceImplMapper.filterQuerySubServiceImplsCount(filterQueryPo);
            statResult.setTotalQuantity(totalNum);
            return statResult;
        }

        SubServiceImplStatisticPo statisticPo = new SubServiceImplStatisticPo(nodeTypeList, queryIndexPo,
                groupByItemPos);
        // The statistic object is passed as the filter query object it extends, so it receives the
        // same service-id setting.
        processSpecialFieldForQuery(queryIndexPo, statisticPo, nodeType, CommitType.UNCOMMITTED);

        // 需要key为 columnName, value为json的第一层field，如：{sub_impl_id:subImplId}
        Map<String, String> fieldTableMapping = Maps.newHashMapWithExpectedSize(DEFAULT_MAP_SIZE);
        // Filled before the query runs, because dealResultList reads these mappings to translate
        // the returned column names.
        for (StatisticGroupByItemPo statisticItemPo : statisticPo.getGroupByItemPos()) {
            statResultProcessor.dealServiceStatisticItemPo(statisticItemPo, fieldTableMapping);
        }
        List<Map<String, Object>> statSubServiceResult =
                Exceptions.of(() -> statisticsMapper.statisticDesignedServiceImpls(statisticPo));
        List<Map<String, Object>> parseMappingResult =
                statResultProcessor.dealResultList(statSubServiceResult, fieldTableMapping);
        return statResultProcessor.convertStatisticResult(parseMappingResult, groupByParam);
    }

    /**
     * Committed counterpart of statisticDesignedServiceImpls; the same early returns with a total
     * of 0, but special-index handling applies and the group-by query may use the fast statistics
     * mapper.
     */
    public StatisticResult statisticSubServiceImpls(SubServiceImplStatisticsMapper statisticsMapper,
            SubServiceImplFastStatisticsMapper fastStatisticsMapper, SubServiceImplMapper subServiceImplMapper,
            SubServiceImplFilterParams filterParams, GroupByItemParam groupByParam)
            throws ServiceException {
        // 先创建返回为0/null的数据格式，兼容filter为false/groupBy为null的抽象
        StatisticResult statResult = new StatisticResult();

        LikeQuerySortPageOnServiceFilterOnIndexPo queryIndexPo =
                filterCvtV2.toSortPageOnServiceFilterOnIndexV2(filterParams, CommitType.COMMITTED);
        boolean checkJsonPathEmpty = queryLogicProcessor.checkAndProcJsonpathCondition(queryIndexPo);
        if (checkJsonPathEmpty) {
            statResult.setTotalQuantity(0L);
            return statResult;
        }
        String nodeType = filterParams.getNodeType();
        List<String> nodeTypeList = NodeTypeListCache.queryNodeTypes(nodeType);
        if (CollectionUtils.isEmpty(nodeTypeList)) {
            statResult.setTotalQuantity(0L);
            return statResult;
        }

        List<StatisticGroupByItemPo> groupByItemPos =
                filterCvtV2.convertGroupByParam2POs(groupByParam, nodeType, CommitType.COMMITTED);
        if (groupByItemPos.isEmpty()) {
            SubServiceImplFilterQueryPo filterQueryPo = new SubServiceImplFilterQueryPo(nodeTypeList, queryIndexPo);
            // For committed data this may also mark the query as using a special index table and
            // adjust the filter for it before counting.
            processSpecialFieldForQuery(queryIndexPo, filterQueryPo, nodeType, CommitType.COMMITTED);
            statResult.setTotalQuantity(subServiceImplMapper.filterQuerySubServiceImplsCount(filterQueryPo));
            return statResult;
        }
        SubServiceImplStatisticPo statisticPo = new SubServiceImplStatisticPo(nodeTypeList, queryIndexPo,
                groupByItemPos);
        processSpecialFieldForQuery(queryIndexPo, statisticPo, nodeType, CommitType.COMMITTED);

        // 需要key为 columnName, value为json的第一层field，如：{sub_impl_id:subImplId}
        Map<String, String> fieldTableMapping = Maps.newHashMapWithExpectedSize(DEFAULT_MAP_SIZE);
        for (StatisticGroupByItemPo statisticItemPo : statisticPo.getGroupByItemPos()) {
            statResultProcessor.dealServiceStatisticItemPo(statisticItemPo, fieldTableMapping);
        }

        // The fast mapper is chosen only when every group-by item is a sub index table field;
        // otherwise the general statistics query runs.
        boolean needToSpeed = checkWhetherNeedToSpeed(statisticPo);
        List<Map<String, Object>> statSubServiceResult = needToSpeed
                ? Exceptions.of(() -> fastStatisticsMapper.fastStatisticSubServiceImpls(statisticPo))
                : Exceptions.of(() -> statisticsMapper.statisticSubServiceImpls(statisticPo));
        List<Map<String, Object>> parseMappingResult =
                statResultProcessor.dealResultList(statSubServiceResult, fieldTableMapping);
        return statResultProcessor.convertStatisticResult(parseMappingResult, groupByParam);
    }

    /**
     * Unsorted committed listing. When the node type has a special index table, the mapper first
     * returns matching unique ids and the rows are then loaded in batches in that id order;
     * otherwise one mapper call returns the rows.
     */
    private List<FulfillmentNodeInfoPo> filterQuerySubServiceImpls(SubServiceImplMapper subServiceImplMapper,
            SubServiceImplFilterQueryPo filterQueryPo)
            throws ServiceException {
        List<FulfillmentNodeInfoPo> nodeInfoPoList;
        if (filterQueryPo.isSubServiceHasSpecialIndex()) {
            List<String> nodeUniqueIds = Exceptions
                .of(() -> subServiceImplMapper.filterQuerySubServiceImplsWithSpecialIndex(filterQueryPo));
            nodeInfoPoList = queryOrderNodesByUniqueIDs(nodeUniqueIds, subServiceImplMapper::querySubServiceImpls);
        } else {
            nodeInfoPoList = Exceptions.of(() -> subServiceImplMapper
                .filterQuerySubServiceImpls(filterQueryPo));
        }
        return nodeInfoPoList;
    }

    /**
     * Sorted committed listing. A sort on a member basic field uses a separate mapper query;
     * either query returns ordered unique ids that are then loaded in batches, keeping the sort
     * order.
     */
    private List<FulfillmentNodeInfoPo> filterSortQuerySubServiceImpls(SubServiceImplMapper subServiceImplMapper,
            SubServiceImplFilterQueryPo filterQueryPo, QuerySortFieldPo sortPo)
            throws ServiceException {
        boolean isMemberServiceField = ServiceFieldType.MEMBER_BASIC_FIELD.getName()
                .equals(sortPo.getFieldBasicType());
        List<String> nodeUniqueIds = isMemberServiceField ? Exceptions
                .of(() -> subServiceImplMapper.filterSortQueryByMemberAttribute(filterQueryPo))
                : Exceptions.of(() -> subServiceImplMapper.filterSortQuerySubServiceImpls(filterQueryPo));
        return queryOrderNodesByUniqueIDs(nodeUniqueIds, subServiceImplMapper::querySubServiceImpls);
    }

    /**
     * An empty id list returns a fresh result without setting the total, so the count query's
     * value is dropped in that case.
     */
    private BatchQueryResult<String> constructServiceIdsResult(List<byte[]> byteServiceIdList, Long serviceIdCount)
            throws ServiceException {
        if (CollectionUtils.isEmpty(byteServiceIdList)) {
            return new BatchQueryResult<>();
        }

        BatchQueryResult<String> queryResult = new BatchQueryResult<>();
        queryResult.setTotalNum(serviceIdCount);
        for (byte[] byteServiceId : byteServiceIdList) {
            queryResult.getData().add(MOPOConverter.toStr(byteServiceId));
        }
        return queryResult;
    }

    /**
     * Sets the service-id field for every commit type; only committed queries then look up the
     * node type's special index table. When one exists, the query object is flagged, given the
     * table name, and the filter is adapted to that table.
     */
    private void processSpecialFieldForQuery(LikeQuerySortPageOnServiceFilterOnIndexPo queryIndexPo,
            SubServiceImplFilterQueryPo filterQueryPo, String nodeType, CommitType commitType)
            throws ServiceException {
        filterQueryPo.setServiceIdItem(queryLogicProcessor.getServiceIdField(queryIndexPo, commitType));

        if (CommitType.UNCOMMITTED.equals(commitType)) {
            return;
        }

        // An empty or null table name means the node type has no special index, and the query
        // object is left unflagged.
        String specialIndexTable = modelSchemaMgr.getAndSaveSpecialIndexTable(nodeType);
        if (StringUtils.isNotEmpty(specialIndexTable)) {
            filterQueryPo.setSubServiceHasSpecialIndex(true);
            filterQueryPo.setSubServiceIndexTable(specialIndexTable);

            queryLogicProcessor.procSubServiceImplSpecialIndex(specialIndexTable, queryIndexPo);
        }
    }

    /**
     * Example: group-by items [a, b] where a is a sub index table field and b is not gives false;
     * if both are, it gives true; no items gives false.
     */
    private boolean checkWhetherNeedToSpeed(SubServiceImplStatisticPo statisticPo) {
        // 如果groupByItemPos为空，不采用快速统计
        if (CollectionUtils.isEmpty(statisticPo.getGroupByItemPos())) {
            return false;
        } else {
            // 只要有一个不是索引字段，就不采用
            for (StatisticGroupByItemPo groupByItemPo : statisticPo.getGroupByItemPos()) {
                if (!groupByItemPo.isSubIndexTableField()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads rows for ordered ids in batches of SELECT_PARTITION_SIZE, then rebuilds the list in
     * the input order, since batch results may come back in any order. For ids [c, a, b] with rows
     * returned as a, b, c, the output is c, a, b. Ids with no returned row are dropped, an id
     * repeated in the input yields its row twice, and an empty input makes no mapper call and
     * returns an empty list.
     */
    private List<FulfillmentNodeInfoPo> queryOrderNodesByUniqueIDs(List<String> nodeUniqueIDs,
            FunctionTR<List<String>,List<FulfillmentNodeInfoPo>> mapper)
            throws ServiceException {
        Map<String, FulfillmentNodeInfoPo> nodeResultMap = new HashMap<>();
        List<List<String>> partitions = Lists.partition(nodeUniqueIDs, SELECT_PARTITION_SIZE);
        for (List<String> uuidList : partitions) {
            List<FulfillmentNodeInfoPo> nodeResults = Exceptions
                .of(() -> (mapper.apply(uuidList)));
            nodeResults.forEach(nodeInfo -> {
                // If a row with the same unique id comes back more than once, the later one
                // replaces the earlier.
                FulfillmentNodeInfoPo po = nodeResultMap.put(nodeInfo.getNodeUniqueId(), nodeInfo);
            });
        }
        List<FulfillmentNodeInfoPo> resultNodeInfoPoList = new ArrayList<>();
        nodeUniqueIDs.forEach(nodeUniqueId -> {
            if (nodeResultMap.containsKey(nodeUniqueId)) {
                resultNodeInfoPoList.add(nodeResultMap.get(nodeUniqueId));
            }
        });
        return resultNodeInfoPoList;
    }

    /**
     * Queries upgrade info once for the impl ids of all rows and keys each entry by the helper's
     * impl id and node id key, the same key form buildQueryResult gets from the helper.
     */
    private Map<String, NodeUpgradeInfoMO> collectNodeUpgradeInfoMap(
            List<
                    FulfillmentNodeInfoPo> nodeInfoPoList)
            throws ServiceException {
        Map<String, NodeUpgradeInfoMO> nodeUpgradeInfoMOMap = Maps.newHashMap();
        if (CollectionUtils.isEmpty(nodeInfoPoList)) {
            return nodeUpgradeInfoMOMap;
        }

        List<String> implIdList = Lists.newArrayList();
        for (FulfillmentNodeInfoPo curNodeInfoPo : nodeInfoPoList) {
            // One id per row, with repeated impl ids kept as they are.
            implIdList.add(MOPOConverter.toStr(curNodeInfoPo.getImplID()));
        }

        List<NodeUpgradeInfoMO> nodeUpgradeInfoMOList =
                nodeUpgradeInfoDao.queryNodeUpgradeInfo(implIdList);
        nodeUpgradeInfoMOList.forEach(nodeUpgradeInfoMO -> {
            String implId = nodeUpgradeInfoMO.getImplId();
            String nodeId = nodeUpgradeInfoMO.getNodeId();
            nodeUpgradeInfoMOMap.put(sortPageImplHelper.buildImplIdAndNodeIdKey(implId, nodeId), nodeUpgradeInfoMO);
        });
        return nodeUpgradeInfoMOMap;
    }
}
