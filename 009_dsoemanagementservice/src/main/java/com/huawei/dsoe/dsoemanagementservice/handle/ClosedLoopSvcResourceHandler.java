/*
 * Prepares paging, sorting and filter parameters for closed-loop queries. It also maps ECA
 * ActionInfo and OperationRecord objects into ClosedLoopAction and ClosedLoopOperRecord view
 * objects. The single-object converters return null for null input. The two list converters handle
 * null differently: convertActions keeps nulls, and convertOperRecords drops them.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopAction;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopOperRecord;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextUtil;
import com.huawei.dsoe.eca.dao.filter.FilterItem;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.utils.converter.DateTimeConverter;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.OperationRecord;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ClosedLoopSvcResourceHandler {

    public FilterParams buildFilterParams(Integer limit, Integer offset, String sortField, String sortType,
        String sortModel, String filters) throws ServiceException {
        FilterParams filterParams;
        // When sortField is null or empty, the caller's sortModel and sortType are ignored.
        if (StringUtils.isNotEmpty(sortField)) {
            filterParams = new FilterParams(limit, offset, sortField, sortModel, sortType);
        } else {
            // The constructor's order is field, model, type, so the default sorts by "occurTime"
            // with model "event" in "desc" order.
            filterParams = new FilterParams(limit, offset, "occurTime", "event", "desc");
        }
        String filterInfo = HttpContextUtil.decode(filters, "filters");
        // The decoded value is parsed as a JSON array of FilterItem. An empty decoded value leaves
        // the filters unset.
        if (StringUtils.isNotEmpty(filterInfo)) {
            filterParams.setFilters(JsonUtil.fromJson(filterInfo, new TypeReference<List<FilterItem>>() {
            }));
        }
        return filterParams;
    }

    public ClosedLoopAction convert(ActionInfo actionInfo) {
        if(actionInfo == null) {
            return null;
        }
        ClosedLoopAction action = new ClosedLoopAction();
        action.setPkg(actionInfo.getPkg());
        action.setName(actionInfo.getName());
        action.setAlias(actionInfo.getAlias());
        action.setFeasibility(actionInfo.getFeasibility());
        action.setPriority(actionInfo.getPriority());
        action.setDescription(actionInfo.getDescription());
        // extendDesc is converted to a JsonNode only when present. Otherwise the action's
        // extendDesc stays unset.
        if (actionInfo.getExtendDesc() != null) {
            action.setExtendDesc(JsonUtil.getMapper().convertValue(actionInfo.getExtendDesc(), JsonNode.class));
        }
        // The has-operation flags for eval, do and undo become the canEvaluated, canExecuted and
        // canRolledBack capabilities.
        action.setCanEvaluated(actionInfo.isHasOperEval());
        action.setCanExecuted(actionInfo.isHasOperDo());
        action.setCanRolledBack(actionInfo.isHasOperUndo());
        action.setCanRedo(actionInfo.isCanRedo());
        action.setExclusive(actionInfo.isExclusive());
        return action;
    }

    public ClosedLoopOperRecord convert(OperationRecord operationRecord) {
        if(operationRecord == null) {
            return null;
        }
        ClosedLoopOperRecord record = new ClosedLoopOperRecord();
        record.setOperator(operationRecord.getOperator());
        // The record's timestamp is turned into the operate time through DateTimeConverter.
        record.setOperateTime(DateTimeConverter.convert(operationRecord.getTimestamp()));
        record.setTerminalIP(operationRecord.getTerminalIP());
        record.setActionName(operationRecord.getActionName());
        record.setActionType(operationRecord.getActionType());
        record.setActionResult(operationRecord.getActionResult());
        record.setResponseResult(operationRecord.getResponseResult());
        return record;
    }

    public List<ClosedLoopAction> convertActions(List<ActionInfo> actionInfoList) {
        // A null list gives null rather than an empty list. A null element becomes a null entry,
        // because convert returns null for it.
        if (actionInfoList == null) {
            return null;
        }
        List<ClosedLoopAction> actionList = new ArrayList<>();
        for (ActionInfo actionInfo : actionInfoList) {
            actionList.add(convert(actionInfo));
        }
        return actionList;
    }

    public List<ClosedLoopOperRecord> convertOperRecords(List<OperationRecord> operationRecords) {
        List<ClosedLoopOperRecord> records = new ArrayList<>();
        // A null or empty input gives a new empty list, never null.
        if (CollectionUtils.isEmpty(operationRecords)) {
            return records;
        }
        for (OperationRecord operationRecord : operationRecords) {
            ClosedLoopOperRecord job = convert(operationRecord);
            // Null entries are skipped, so [r1, null, r2] yields two records.
            if (Objects.nonNull(job)) {
                records.add(job);
            }
        }
        return records;
    }
}
