/*
 * Reads and writes closed-loop event rows, keeping their index rows and referencing records in
 * step. Every mapper is fetched from BaseDao.getMapper on each use, and each call goes through
 * Exceptions.of when it returns a value or Exceptions.as when it does not. Filter queries first
 * give the sort model and every filter item a default model of "event", then convert the filter
 * with FilterConvertUtil before querying. Updates rebuild index rows, and deletes remove records,
 * index rows and events in batches. Grouped statistics come from the record mapper and are reduced
 * to two keys.
 */
package com.huawei.dsoe.eca.dao.impl;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.eca.dao.BaseDao;
import com.huawei.dsoe.eca.dao.ClosedLoopEventDao;
import com.huawei.dsoe.eca.dao.filter.FilterConvertUtil;
import com.huawei.dsoe.eca.dao.filter.FilterItem;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.filter.GroupByItem;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopEventIndexMapper;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopEventMapper;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopRecordMapper;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventIndexPo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.utils.EventIndexConvertUtil;
import com.huawei.dsoe.eca.model.BatchQueryResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for event
 */
@Service
public class ClosedLoopEventDaoImpl extends BaseDao implements ClosedLoopEventDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopEventDaoImpl.class);

    /**
     * Batch size for deleteByIDs: 2500 IDs are deleted in three rounds of 1000, 1000 and 500.
     */
    private static final int MAX_ROW = 1000;

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public ClosedLoopEventPo queryEventByID(String uuid) throws ServiceException {
        // A uuid that nonEmpty rejects gives null without querying.
        if (!nonEmpty(uuid, "query ClosedLoopEvent")) {
            return null;
        }
        // The mapper takes a list, so the single ID is wrapped, and only the first match is
        // returned.
        List<ClosedLoopEventPo> eventPos =
            Exceptions.of(() -> getEventMapper().queryByIDs(Collections.singletonList(uuid)));
        return CollectionUtils.isNotEmpty(eventPos) ? eventPos.get(0) : null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateEvent(List<ClosedLoopEventPo> list) throws ServiceException {
        if (!nonEmptyList(list, "update ClosedLoopEvent")) {
            return;
        }
        Exceptions.as(() -> getEventMapper().update(list));

        // Index rows are rebuilt, not updated. The old rows of each updated event are deleted, also
        // when it yields no new rows, and the new ones inserted, in the same transaction as the
        // event update.
        List<ClosedLoopEventIndexPo> indexPOs = EventIndexConvertUtil.convertEvent2IndexPOs(list);
        // IDs come from the same list, with null entries skipped, so every non-null updated event
        // loses its old index rows even when the converter produced none for it.
        List<String> eventIDs =
            list.stream().filter(Objects::nonNull).map(ClosedLoopEventPo::getId).collect(Collectors.toList());
        Exceptions.as(() -> getEventIndexMapper().deleteByEventIDs(eventIDs));
        if (nonEmptyList(indexPOs, "update ClosedLoopEventIndex")) {
            Exceptions.as(() -> getEventIndexMapper().insert(indexPOs));
        }
    }

    @Override
    public BatchQueryResult<ClosedLoopEventPo> queryEventByFilter(FilterParams filter) throws ServiceException {
        // This changes the caller's filter in place, and it must run before convert so the "event"
        // defaults reach the converted filter.
        initEventFilter(filter);
        FilterParams filterPo = FilterConvertUtil.convert(filter);

        List<ClosedLoopEventPo> eventList = Exceptions.of(() -> getEventMapper().queryByFilter(filterPo));
        // The total comes from a separate count query over the same converted filter, not from the
        // size of the returned list.
        long count = Exceptions.of(() -> getEventMapper().countByFilter(filterPo));
        BatchQueryResult<ClosedLoopEventPo> result = new BatchQueryResult<>();
        result.setTotalNum(count);
        result.setData(eventList);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByIDs(List<String> eventIDs) throws ServiceException {
        if (CollectionUtils.isEmpty(eventIDs)) {
            return;
        }

        // Lists.partition gives consecutive sublists of MAX_ROW IDs, with the last one shorter.
        List<List<String>> splits = Lists.partition(eventIDs, MAX_ROW);
        for (List<String> subList : splits) {
            // In each batch, records go first, then index rows, then the events themselves. With
            // rollbackFor Exception, a failure in a later batch also undoes earlier batches.
            Exceptions.as(() -> getRecordMapper().deleteByEventIDs(subList));
            Exceptions.as(() -> getEventIndexMapper().deleteByEventIDs(subList));
            Exceptions.as(() -> getEventMapper().deleteForce(subList));
        }
    }

    @Override
    public long countEvent(FilterParams filter) throws ServiceException {
        initEventFilter(filter);
        FilterParams filterPo = FilterConvertUtil.convert(filter);
        return Exceptions.of(() -> getEventMapper().countByFilter(filterPo));
    }

    @Override
    public List<ClosedLoopEventPo> queryEventByNativeID(String uuid, boolean queryAll) throws ServiceException {
        // Builds a one-item filter on the event nativeId. It skips initEventFilter and
        // FilterConvertUtil, so the field model is set here and the raw FilterParams reaches the
        // mapper.
        FilterItem filterItem = new FilterItem();
        filterItem.setField("nativeId");
        filterItem.setFieldValue(uuid);
        filterItem.setFieldModel("event");
        FilterParams filterParams = new FilterParams();
        filterParams.getFilters().add(filterItem);
        filterParams.setQueryAll(queryAll);
        return Exceptions.of(() -> getEventMapper().queryByFilter(filterParams));
    }

    @Override
    public ClosedLoopEventPo queryByNativeId(String nativeId) throws ServiceException {
        // A null or empty nativeId returns null without a query.
        if (StringUtils.isEmpty(nativeId)) {
            return null;
        }
        return Exceptions.of(() -> getEventMapper().queryByNativeId(nativeId));
    }

    @Override
    public List<Map<String, Object>> groupByEventStatistics(FilterParams filter) throws ServiceException {
        // A group-by name field is required. Without it the request fails with BadReqException
        // before any query.
        checkGroupByNameNull(filter);
        FilterParams filterPo = FilterConvertUtil.convert(filter);
        List<Map<String, Object>> queryResult = Exceptions.of(() -> getRecordMapper().eventStatistics(filterPo));
        if (CollectionUtils.isNotEmpty(queryResult)) {
            return convertStatisticsResult(queryResult);
        }
        // A null or empty result is returned unchanged.
        return queryResult;
    }

    /**
     * Reads each row through a CaseInsensitiveMap, so a column returned as "STATISTICS" or
     * "Quantity" still matches. The output holds only these two keys, null rows are dropped, and a
     * missing column becomes a null value.
     */
    private List<Map<String, Object>> convertStatisticsResult(List<Map<String, Object>> queryResult) {
        return queryResult.stream().filter(Objects::nonNull).map(map -> {
            CaseInsensitiveMap<String, Object> caseMap = new CaseInsensitiveMap<>(map);
            Map<String, Object> result = new HashMap<>();
            result.put("statistics", caseMap.get("statistics"));
            result.put("quantity", caseMap.get("quantity"));
            return result;
        }).collect(Collectors.toList());
    }

    private void checkGroupByNameNull(FilterParams filter) throws BadReqException {
        // A null filter or a null group-by item gives null here, which is then rejected like an
        // empty name.
        String nameFiled =
            Optional.ofNullable(filter).map(FilterParams::getGroupByItem).map(GroupByItem::getNameFiled).orElse(null);
        if (StringUtils.isEmpty(nameFiled)) {
            LOGGER.error("GroupByItem's nameFiled is empty!");
            throw new BadReqException("closedloop.eca.inner_param_invalid.error", new String[] {"groupBy", "null"});
        }
    }

    /**
     * Leaves a null filter alone. Otherwise it fills a blank sort model, and each filter item's
     * blank field model, with "event", changing the filter in place.
     */
    private void initEventFilter(FilterParams filter) {
        if (Objects.isNull(filter)) {
            return;
        }

        if (StringUtils.isEmpty(filter.getSortModel())) {
            filter.setSortModel("event");
        }

        if (CollectionUtils.isNotEmpty(filter.getFilters())) {
            filter.getFilters().forEach(ft -> {
                if (StringUtils.isEmpty(ft.getFieldModel())) {
                    ft.setFieldModel("event");
                }
            });
        }
    }

    /**
     * Each call asks BaseDao for the mapper; nothing is cached in this class.
     */
    private ClosedLoopRecordMapper getRecordMapper() {
        return getMapper(ClosedLoopRecordMapper.class);
    }

    private ClosedLoopEventMapper getEventMapper() {
        return getMapper(ClosedLoopEventMapper.class);
    }

    private ClosedLoopEventIndexMapper getEventIndexMapper() {
        return getMapper(ClosedLoopEventIndexMapper.class);
    }
}
