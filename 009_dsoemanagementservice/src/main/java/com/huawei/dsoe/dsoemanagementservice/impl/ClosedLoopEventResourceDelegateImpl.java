/*
 * Serves closed-loop events: paged listing with sort and filters, batch reporting, single updates,
 * grouped statistics and cleanup. Listing and statistics decode the "filters" query value as JSON
 * into FilterItem objects and query through the ECA implementation. Reporting maps how many events
 * were accepted to a response status. Cleaning counts records in the closed and non-closed states.
 * For each state whose count reaches its limit, it deletes enough events to return to 80% of that
 * limit.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterItemOp;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopEventResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopEvents;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;
import com.huawei.dsoe.eca.dao.ClosedLoopEventDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordDao;
import com.huawei.dsoe.eca.dao.filter.FilterItem;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.filter.GroupByItem;
import com.huawei.dsoe.eca.impl.ClosedLoopECAImpl;
import com.huawei.dsoe.eca.model.BatchQueryResult;
import com.huawei.dsoe.eca.model.ClosedLoopState;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;
import com.huawei.dsoe.sensor.service.IClosedLoopResourceEventService;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClosedLoopEventResourceDelegateImpl implements ClosedLoopEventResourceDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopEventResourceDelegateImpl.class);

    /**
     * Closed-state record count at which cleanup starts.
     */
    private static final long MAX_CLOSED_SIZE = 50_000;

    /**
     * Non-closed record count at which cleanup starts.
     */
    private static final long MAX_UNCLOSED_SIZE = 10_000;

    /**
     * Share of a limit kept after cleanup.
     */
    private static final double KEEP_PERCENT = 0.8;

    @Autowired
    private IClosedLoopResourceEventService eventService;

    @Autowired
    private ClosedLoopECAImpl closedLoopECAImpl;

    @Autowired
    private ClosedLoopEventDao eventDao;

    @Autowired
    private ClosedLoopRecordDao closedLoopRecordDao;

    @ClosedLoopLogger
    @Override
    public BatchClosedLoopEvents getEventList(HttpContext context, Integer limit, Integer offset, String sortField,
                                              String sortType, String sortModel, String filters) throws ServiceException {
        // Default is newest first by occurTime in the "event" model. A given sortField replaces
        // it, with sortModel defaulting to "event" and sortType passed as received.
        FilterParams filterParams = new FilterParams(limit, offset, "occurTime", "event", "desc");
        if (StringUtils.isNotEmpty(sortField)) {
            String initSortModel = StringUtils.isEmpty(sortModel) ? "event" : sortModel;
            filterParams = new FilterParams(limit, offset, sortField, initSortModel, sortType);
        }

        // An empty decoded value leaves the query unfiltered.
        String filterInfo = HttpContextUtil.decode(filters, "filters");
        if (StringUtils.isNotEmpty(filterInfo)) {
            filterParams.setFilters(JsonUtil.fromJson(filterInfo, new TypeReference<List<FilterItem>>() {}));
        }

        BatchQueryResult<JsonNode> eventList = closedLoopECAImpl.getEventList(context, filterParams);
        return convertBatchEventList(eventList);
    }

    @ClosedLoopLogger
    @Override
    public void reportEvent(HttpContext context, List<JsonNode> events, Integer matchRuleMaxNum) throws ServiceException {
        // An empty or null batch is answered 202 without calling the event service.
        if (CollectionUtils.isEmpty(events)) {
            context.setResponseStatus(202);
            return;
        }

        long acceptedSize = eventService.reportEvent(events, matchRuleMaxNum);
        int size = events.size();
        // None accepted gives 500 and an error, some accepted (e.g. 7 of 10) gives 200 with a
        // warning, and all accepted gives 202.
        if (acceptedSize <= 0) {
            context.setResponseStatus(500);
            throw new BadReqException("closedloop.eca.inner.error", new String[]{"events is invalid!"});

        } else if (acceptedSize < size) {
            LOGGER.warn("ReportEvent, acceptedSize:{}, allSize:{}.", acceptedSize, size);
            context.setResponseStatus(200);

        } else {
            context.setResponseStatus(202);
        }
    }

    @ClosedLoopLogger
    @Override
    public JsonNode updateEvent(HttpContext context, JsonNode event, String isNeedTrans) throws ServiceException {
        // Boolean.parseBoolean yields true only for "true" in any case; null or other text means
        // false.
        return eventService.updateEvent(event, Boolean.parseBoolean(isNeedTrans));
    }

    @ClosedLoopLogger
    @Override
    public void cleanEvent(HttpContext context) throws ServiceException {
        // Each state is counted and trimmed on its own; the closed state runs first.
        deleteByState(true);
        deleteByState(false);
    }

    @ClosedLoopLogger
    @Override
    public List<JsonNode> eventStatistics(HttpContext context, String groupBy, String filters) throws ServiceException {
        FilterParams filterParams = new FilterParams();
        filterParams.setGroupByItem(new GroupByItem(groupBy));

        String filterInfo = HttpContextUtil.decode(filters, "filters");
        if (StringUtils.isNotEmpty(filterInfo)) {
            filterParams.setFilters(JsonUtil.fromJson(filterInfo, new TypeReference<List<FilterItem>>() {}));
        }

        List<Map<String, Object>> statistics = closedLoopECAImpl.eventStatistics(context, filterParams);
        if (CollectionUtils.isEmpty(statistics)) {
            return Collections.emptyList();
        }

        // Null rows are dropped, and each row is turned into JSON with null values kept.
        return statistics.stream()
                .filter(Objects::nonNull)
                .map(st -> JsonUtil.toJsonNode(JsonUtil.toJsonWithNull(st)))
                .collect(Collectors.toList());
    }

    private void deleteByState(boolean isStateClosed) throws ServiceException {
        // The same CLOSED value is matched with EQ for closed records and with NE for all others.
        FilterItem item = new FilterItem("closedLoopState", ClosedLoopState.CLOSED.getName(),
                null, isStateClosed ? FilterItemOp.EQ.getName() : FilterItemOp.NE.getName());
        FilterParams filter = new FilterParams();
        filter.setFilters(Collections.singletonList(item));
        long recordSize = closedLoopRecordDao.countByFilter(filter);
        LOGGER.warn("Clean record and event, isClosed:{}, recordSize:{}.", isStateClosed, recordSize);
        long deleteSize = calDeleteSize(isStateClosed, recordSize);
        if (deleteSize <= 0) {
            return;
        }

        // For the non-closed pass the state is given as null; up to deleteSize event ids are
        // fetched from records and deleted from the event table.
        List<String> eventIDs = closedLoopRecordDao.getLimitIDsByState(isStateClosed ? ClosedLoopState.CLOSED
                .getName() : null, deleteSize);
        eventDao.deleteByIDs(eventIDs);
    }

    /**
     * A limit is reached at or above it, e.g. 60,000 closed records give 60,000 - 40,000 = 20,000
     * deletions, 12,000 non-closed give 12,000 - 8,000 = 4,000, and counts below a limit give 0.
     */
    private long calDeleteSize(boolean isStateClosed, long recordSize) {
        if (isStateClosed) {
            if (recordSize >= MAX_CLOSED_SIZE) {
                return recordSize - (long) (MAX_CLOSED_SIZE * KEEP_PERCENT);
            }
        } else {
            if (recordSize >= MAX_UNCLOSED_SIZE) {
                return recordSize - (long) (MAX_UNCLOSED_SIZE * KEEP_PERCENT);
            }
        }

        return 0L;
    }

    /**
     * A null query result gives an empty BatchClosedLoopEvents with no total or data set.
     */
    private BatchClosedLoopEvents convertBatchEventList(BatchQueryResult<JsonNode> batchResult) {
        BatchClosedLoopEvents result = new BatchClosedLoopEvents();
        if (Objects.nonNull(batchResult)) {
            result.setTotalNum(batchResult.getTotalNum());
            result.setData(batchResult.getData());
        }

        return result;
    }
}
