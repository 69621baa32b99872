/*
 * Stores closed-loop records together with their events, event index rows and per-record rule
 * rows, converting between model objects and persisted rows. Insertion writes records, then only
 * events not already stored (deduplicated by event ID, with a missing occur time set to now), then
 * index rows for those events, then the rules carried by the records. Deletion reads the records
 * first so it learns their event IDs. It then removes the records, removes events and index rows
 * no longer referenced by any other record, and finally removes the records' rule rows. Reads
 * convert rows back to models and attach rules with one query per record. Record IDs arrive as
 * UUID strings and are turned into byte arrays for the mapper.
 */
package com.huawei.dsoe.eca.dao.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.Exceptions;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.eca.dao.BaseDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordDao;
import com.huawei.dsoe.eca.dao.filter.FilterConvertUtil;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopEventIndexMapper;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopEventMapper;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopRecordMapper;
import com.huawei.dsoe.eca.dao.mapper.ClosedLoopRecordRuleMapper;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventIndexPo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordPo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordRuleInfoPo;
import com.huawei.dsoe.eca.dao.utils.EventConvertUtil;
import com.huawei.dsoe.eca.dao.utils.EventIndexConvertUtil;
import com.huawei.dsoe.eca.dao.utils.ModelConvertUtil;
import com.huawei.dsoe.eca.dao.utils.RecordConvertUtil;
import com.huawei.dsoe.eca.dao.utils.UUIDUtil;
import com.huawei.dsoe.eca.model.BatchQueryResult;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for Record
 */
@Service
public class ClosedLoopRecordDaoImpl extends BaseDao implements ClosedLoopRecordDao {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopRecordDaoImpl.class);

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insert(List<ClosedLoopRecordInfo> recordList) throws ServiceException {
        // Rules are gathered only when the conversion yields records to insert, and they are read
        // from the input models, not from the converted rows.
        List<ClosedLoopRecordPo> recordPoList = RecordConvertUtil.mo2po(recordList);
        List<ClosedLoopRecordRuleInfo> recordRuleInfos = new ArrayList<>();
        if (nonEmptyList(recordPoList, "insert ClosedLoopRecord")) {
            Exceptions.as(() -> getRecordMapper().insert(recordPoList));
            recordList.forEach(recordInfo -> {
                if (recordInfo.getRules() != null) {
                    recordRuleInfos.addAll(recordInfo.getRules());
                }
            });
        }

        // convertEventPo keeps one event per ID within the batch, and filterNewEvents drops IDs
        // already in the table. An event shared by three records, or already stored, is therefore
        // not inserted again.
        List<ClosedLoopEventPo> eventPoList = filterNewEvents(convertEventPo(recordList));
        if (nonEmptyList(eventPoList, "insert ClosedLoopEvent")) {
            Exceptions.as(() -> getEventMapper().insert(eventPoList));

            // Index rows are built only for the newly inserted events, so existing events keep
            // their current index rows.
            List<ClosedLoopEventIndexPo> indexPOs = EventIndexConvertUtil.convertEvent2IndexPOs(eventPoList);
            if (nonEmptyList(indexPOs, "insert ClosedLoopEventIndex")) {
                Exceptions.as(() -> getEventIndexMapper().insert(indexPOs));
            }
        }

        // Rule rows are written last, after the records they belong to.
        List<ClosedLoopRecordRuleInfoPo> recordRulePos =
            ModelConvertUtil.convert(recordRuleInfos, ClosedLoopRecordRuleInfoPo.class);
        if (nonEmptyList(recordRulePos, "insert closedLoopRecordRule")) {
            Exceptions.as(() -> getRecordRuleMapper().insert(recordRulePos));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(ClosedLoopRecordInfo record) throws ServiceException {
        // A null record is only logged. A record that converts to nothing is an error.
        if (record == null) {
            LOGGER.warn("Update record is null!");
            return;
        }
        List<ClosedLoopRecordPo> recordPos = RecordConvertUtil.mo2po(Collections.singletonList(record));
        // A failed conversion throws InnerServiceException instead of silently updating nothing.
        if (recordPos.isEmpty() || recordPos.get(0) == null) {
            throw new InnerServiceException("closedloop.eca.inner.error", new String[] {"convert record failed"});
        }

        Exceptions.as(() -> getRecordMapper().update(recordPos.get(0)));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<String> uuids) throws ServiceException {
        // The existing rows are loaded first because the event IDs to clean up are known only from
        // them.
        List<byte[]> recordIDList = UUIDUtil.uuidToByteArray(uuids);
        List<ClosedLoopRecordPo> recordPoList = Exceptions.of(() -> getRecordMapper().queryByIDs(recordIDList));
        // When no record matches, nothing is deleted, including rule rows.
        if (CollectionUtils.isEmpty(recordPoList)) {
            return;
        }

        List<byte[]> deleteRecordList = new ArrayList<>();
        // A set, so an event shared by several deleted records is handled once.
        Set<String> deleteEventList = new HashSet<>();
        for (ClosedLoopRecordPo recordPo : recordPoList) {
            deleteRecordList.add(recordPo.getId());
            if (StringUtils.isNotEmpty(recordPo.getEventId())) {
                deleteEventList.add(recordPo.getEventId());
            }

        }

        if (nonEmptyList(deleteRecordList, "delete ClosedLoopRecord")) {
            Exceptions.as(() -> getRecordMapper().delete(deleteRecordList));
        }

        // Events still referenced by records that remain are kept.
        if (!deleteEventList.isEmpty()) {
            // This runs after the record delete in the same transaction, so only other records are
            // returned. For example, if records A and B both point to event E and only A is
            // deleted, B comes back here and E is kept.
            List<ClosedLoopRecordPo> remainRecords =
                Exceptions.of(() -> getRecordMapper().queryByEventIDs(new ArrayList<>(deleteEventList)));
            if (remainRecords != null) {
                remainRecords.forEach(po -> deleteEventList.remove(po.getEventId()));
            }
        }

        // Index rows are removed before their events, using the same reduced set of event IDs.
        if (nonEmptyList(deleteEventList, "delete ClosedLoopEventIndex")) {
            Exceptions.as(() -> getEventIndexMapper().deleteByEventIDs(new ArrayList<>(deleteEventList)));
        }

        if (nonEmptyList(deleteEventList, "delete ClosedLoopEvent")) {
            Exceptions.as(() -> getEventMapper().delete(new ArrayList<>(deleteEventList)));
        }

        // Rule rows are removed by the IDs of the deleted records, whatever happened to their
        // events.
        if (nonEmptyList(deleteRecordList, "delete ClosedLoopRecordRule")) {
            Exceptions.as(() -> getRecordRuleMapper().deleteByRecordIDs(deleteRecordList));
        }
    }

    @Override
    public List<ClosedLoopRecordInfo> queryByIDs(List<String> uuids) throws ServiceException {
        List<byte[]> recordIDList = UUIDUtil.uuidToByteArray(uuids);
        // If the UUIDs yield no byte IDs, an empty list is returned without querying.
        if (CollectionUtils.isEmpty(recordIDList)) {
            return new ArrayList<>();
        }
        List<ClosedLoopRecordPo> recordPoList = Exceptions.of(() -> getRecordMapper().queryByIDs(recordIDList));
        return fillRuleIntoRecord(recordPoList);
    }

    /**
     * Converts the rows to models, then runs one rule query per record, keyed by the record's ID
     * in byte form with a null rule name, and stores the result on that record. Null or empty
     * input gives an empty list.
     */
    private List<ClosedLoopRecordInfo> fillRuleIntoRecord(List<ClosedLoopRecordPo> recordPoList)
        throws ServiceException {
        if (CollectionUtils.isEmpty(recordPoList)) {
            return new ArrayList<>(0);
        }
        List<ClosedLoopRecordInfo> result = RecordConvertUtil.po2mo(recordPoList);
        for (ClosedLoopRecordInfo record : result) {
            List<ClosedLoopRecordRuleInfoPo> recordRuleInfoPos = Exceptions.of(() -> getRecordRuleMapper()
                .queryByRecordIDAndRuleName(UUIDUtil.uuidToByteArray(record.getId()), null));
            List<ClosedLoopRecordRuleInfo> recordRuleInfos =
                ModelConvertUtil.convert(recordRuleInfoPos, ClosedLoopRecordRuleInfo.class);
            record.setRules(recordRuleInfos);
        }
        return result;
    }

    @Override
    public ClosedLoopRecordInfo queryByID(String uuid) throws ServiceException {
        // Goes through queryByIDs, so the rules are attached, and returns the first match or null.
        List<ClosedLoopRecordInfo> recordInfos = queryByIDs(Collections.singletonList(uuid));
        return CollectionUtils.isNotEmpty(recordInfos) ? recordInfos.get(0) : null;
    }

    @Override
    public ClosedLoopRecordInfo queryByEventID(String uuid) throws ServiceException {
        // Several records may reference the event. All of them get their rules filled, but only
        // the first is returned.
        List<ClosedLoopRecordPo> recordPoList =
            Exceptions.of(() -> getRecordMapper().queryByEventIDs(Collections.singletonList(uuid)));
        List<ClosedLoopRecordInfo> recordInfos = fillRuleIntoRecord(recordPoList);
        return CollectionUtils.isEmpty(recordInfos) ? null : recordInfos.get(0);
    }

    @Override
    public BatchQueryResult<ClosedLoopRecordInfo> queryByFilter(FilterParams filter) throws ServiceException {
        // Unlike the event DAO, no default models are applied before conversion.
        FilterParams filterPo = FilterConvertUtil.convert(filter);

        List<ClosedLoopRecordPo> recordPoList = Exceptions.of(() -> getRecordMapper().queryByFilter(filterPo));
        // The count is a separate query over the same converted filter, and rules are attached
        // only to the returned page of rows.
        long count = Exceptions.of(() -> getRecordMapper().countByFilter(filterPo));

        List<ClosedLoopRecordInfo> recordInfos = fillRuleIntoRecord(recordPoList);
        BatchQueryResult<ClosedLoopRecordInfo> result = new BatchQueryResult<>();
        result.setData(recordInfos);
        result.setTotalNum(count);
        return result;
    }

    @Override
    public long countByFilter(FilterParams filter) throws ServiceException {
        FilterParams filterPo = FilterConvertUtil.convert(filter);
        return Exceptions.of(() -> getRecordMapper().countByFilter(filterPo));
    }

    @Override
    public List<String> getLimitIDsByState(String state, long num) throws ServiceException {
        // A negative num becomes 0, so -5 asks for a limit of 0. The state is passed through
        // unchanged.
        long limit = num < 0 ? 0 : num;
        return Exceptions.of(() -> getRecordMapper().getLimitIDsByState(state, limit));
    }

    /**
     * Maps records to event rows keyed by event ID. Records with an empty event ID are skipped,
     * and the first convertible record for each ID wins. A null conversion is not stored, so a
     * later record with the same ID can still supply the event. Result order follows the HashMap,
     * not the input.
     */
    private List<ClosedLoopEventPo> convertEventPo(List<ClosedLoopRecordInfo> recordList) throws ServiceException {
        if (CollectionUtils.isEmpty(recordList)) {
            return new ArrayList<>();
        }

        Map<String, ClosedLoopEventPo> eventPoMap = new HashMap<>();
        for (ClosedLoopRecordInfo recordInfo : recordList) {
            String eventId = EventConvertUtil.getEventId(recordInfo.getEvent());
            if (StringUtils.isEmpty(eventId)) {
                continue;
            }

            if (eventPoMap.containsKey(eventId)) {
                continue;
            }

            ClosedLoopEventPo eventPo = EventConvertUtil.convert(recordInfo.getEvent(), false, null);
            if (Objects.nonNull(eventPo)) {
                eventPoMap.put(eventId, eventPo);
            }
        }

        return new ArrayList<>(eventPoMap.values());
    }

    private List<ClosedLoopEventPo> filterNewEvents(List<ClosedLoopEventPo> eventPoList) throws ServiceException {
        if (CollectionUtils.isEmpty(eventPoList)) {
            return new ArrayList<>();
        }

        // Null rows and null IDs are left out of the existence check.
        List<String> ids = eventPoList.stream()
            .map(po -> po == null ? null : po.getId())
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        // checkIDs returns the given IDs that are already stored. Matching rows are logged and
        // skipped; every other row gets its occur time checked.
        List<String> dbEventIDs = Exceptions.of(() -> getEventMapper().checkIDs(ids));
        List<ClosedLoopEventPo> filters = new ArrayList<>(eventPoList.size());
        for (ClosedLoopEventPo po : eventPoList) {
            if (CollectionUtils.isNotEmpty(dbEventIDs) && dbEventIDs.contains(po.getId())) {
                LOGGER.warn("Event:{} is exist in DB.", po.getId());
                continue;
            }
            filters.add(initOccurTime(po));
        }

        return filters;
    }

    /**
     * Sets the current epoch milliseconds only when the occur time is null, so a supplied time is
     * kept.
     */
    private ClosedLoopEventPo initOccurTime(ClosedLoopEventPo eventPo) {
        if (eventPo != null && eventPo.getOccurTime() == null) {
            LOGGER.warn("Insert event:{}, init occurTime.", eventPo.getId());
            eventPo.setOccurTime(System.currentTimeMillis());
        }
        return eventPo;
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

    private ClosedLoopRecordRuleMapper getRecordRuleMapper() {
        return getMapper(ClosedLoopRecordRuleMapper.class);
    }
}
