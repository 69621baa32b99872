/*
 * Serves the second-version closed-loop record calls, in which a record carries a list of rules,
 * each with its own action type and options. Listing, single lookup, priority updates and rule
 * creation go through ClosedLoopECAV2Impl, while execute and rollback reuse ClosedLoopECAImpl.
 * Every returned record info is mapped into a ClosedLoopRecordV2, and each of its rules is mapped
 * into a RecordRule. Priorities are sent on as JSON text, and new rules are built from a service
 * type split into a type part and a version part.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ClosedLoopSvcResourceV2Delegate;
import com.huawei.dsoe.dsoemanagementservice.handle.ClosedLoopSvcResourceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ActionPriority;
import com.huawei.dsoe.dsoemanagementservice.model.BatchClosedLoopRecordsV2;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecordV2;
import com.huawei.dsoe.dsoemanagementservice.client.model.RecordRule;
import com.huawei.dsoe.dsoemanagementservice.client.model.Rule;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;
import com.huawei.dsoe.eca.dao.utils.EcaModelUtil;
import com.huawei.dsoe.eca.impl.ClosedLoopECAImpl;
import com.huawei.dsoe.eca.impl.ClosedLoopECAV2Impl;
import com.huawei.dsoe.eca.model.BatchQueryResult;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClosedLoopSvcResourceV2DelegateImpl implements ClosedLoopSvcResourceV2Delegate {
    @Autowired
    private ClosedLoopSvcResourceHandler closedLoopSvcResourceHandler;

    @Autowired
    private ClosedLoopECAImpl closedLoopECAImpl;

    @Autowired
    private ClosedLoopECAV2Impl closedLoopECAImplV2;

    @ClosedLoopLogger
    public BatchClosedLoopRecordsV2 getClosedLoopRecordList(HttpContext context, Integer limit, Integer offset,
                                                            String sortField, String sortType,
                                                            String sortModel, String filters) throws ServiceException {
        // ClosedLoopSvcResourceHandler builds the FilterParams from paging, sorting and the raw
        // filter string. The query result is then mapped by convertBatchResult.
        FilterParams filterParams = closedLoopSvcResourceHandler.buildFilterParams(
                limit, offset, sortField, sortType, sortModel, filters);
        return convertBatchResult(closedLoopECAImplV2.getClosedLoopRecordList(context,
                filterParams));
    }

    @ClosedLoopLogger
    public ClosedLoopRecordV2 getClosedLoopRecord(HttpContext context, String recordID) throws ServiceException {
        return convert(closedLoopECAImplV2.getClosedLoopRecord(context, recordID));
    }

    @ClosedLoopLogger
    public void updateRecordRulePriority(HttpContext context, String recordID,
                                         List<ActionPriority> actionList) throws ServiceException {
        // JsonUtil serialises the priority list into one JSON string, so the V2 service receives
        // text rather than ActionPriority objects.
        closedLoopECAImplV2.updateRecordRulePriority(context, recordID, JsonUtil.toJson(actionList));
    }

    @ClosedLoopLogger
    public ClosedLoopRecordV2 executeAction(HttpContext context, String recordID, String ruleName,
            String actionSelected, JsonNode reqPara) throws ServiceException {
        // Here the rule name is passed to the ECA call together with the selected action, and the
        // returned record info is mapped with convert.
        return convert(closedLoopECAImpl.executeAction(context, recordID, ruleName, actionSelected, reqPara));
    }

    @ClosedLoopLogger
    public ClosedLoopRecordV2 rollbackAction(HttpContext context, String recordID, JsonNode reqPara) throws ServiceException {
        return convert(closedLoopECAImpl.rollbackAction(context, recordID, reqPara));
    }
    @ClosedLoopLogger
    public void createRule(HttpContext context, String serviceType, Rule rule) throws ServiceException {
        // PkgNameVer splits the serviceType string into a type and a version. These two values,
        // together with the rule's name and content, make up the stored rule object.
        ClosedLoopRulePo rulePo = new ClosedLoopRulePo(PkgNameVer.separateType(serviceType),
            PkgNameVer.separateVersion(serviceType),rule.getRulename(), rule.getContent());
        closedLoopECAImplV2.createRule(context, rulePo);
    }

    /**
     * Copies the total count and maps the data list through convertRecords, which keeps the
     * entries in their original order.
     */
    private BatchClosedLoopRecordsV2 convertBatchResult(BatchQueryResult<ClosedLoopRecordInfo> closedLoopRecordList) {
        BatchClosedLoopRecordsV2 recordsV2 = new BatchClosedLoopRecordsV2();
        recordsV2.setTotalNum(closedLoopRecordList.getTotalNum());
        recordsV2.setData(convertRecords(closedLoopRecordList.getData()));
        return recordsV2;
    }
    private List<ClosedLoopRecordV2> convertRecords(List<ClosedLoopRecordInfo> recordInfos) {
        List<ClosedLoopRecordV2> recordV2s = new ArrayList<>();
        // Each entry goes through the record convert, so a null entry becomes a null element at
        // the same position.
        recordInfos.forEach(recordInfo -> recordV2s.add(convert(recordInfo)));
        return recordV2s;
    }

    private List<RecordRule> convertRecordRules(List<ClosedLoopRecordRuleInfo> rules) {
        // The list is presized to the rule count because every rule yields exactly one RecordRule.
        List<RecordRule> result = new ArrayList<>(rules.size());
        rules.forEach(rule -> result.add(convert(rule)));
        return result;
    }

    /**
     * Action type and action options are not set on the record itself, because they travel per
     * rule in the rules list. The record's rule name is stored in the selected-rule-name field,
     * and the selected action is replaced by its name from EcaModelUtil.
     */
    private ClosedLoopRecordV2 convert(ClosedLoopRecordInfo recordInfo) {
        if (recordInfo == null) {
            return null;
        }
        
        ClosedLoopRecordV2 recordV2 = new ClosedLoopRecordV2();
        recordV2.setId(recordInfo.getId());
        recordV2.setEvent(recordInfo.getEvent());
        recordV2.setAffectServiceID(recordInfo.getAffectServiceID());
        recordV2.setServiceType(recordInfo.getServiceType());
        recordV2.setAffectDescrption(recordInfo.getAffectDescription());
        recordV2.setClosedLoopType(recordInfo.getClosedLoopType());
        recordV2.setClosedLoopState(recordInfo.getClosedLoopState());
        recordV2.setActionSelected(EcaModelUtil.getActionName(recordInfo.getActionSelected()));
        recordV2.setActionStartTime(recordInfo.getActionStartTime());
        recordV2.setActionFiniTime(recordInfo.getActionFiniTime());
        recordV2.setActionOperator(recordInfo.getActionOperator());
        recordV2.setActionResult(recordInfo.getActionResult());
        recordV2.setSlectedRuleName(recordInfo.getRuleName());
        recordV2.setPkg(recordInfo.getPkg());
        recordV2.setOperationRecords(closedLoopSvcResourceHandler
            .convertOperRecords(recordInfo.getOperationRecords()));
        recordV2.setRules(convertRecordRules(recordInfo.getRules()));
        return recordV2;
    }

    /**
     * Maps one rule's name, action type and auto-mode flag, and converts its action options
     * through the handler.
     */
    private RecordRule convert(ClosedLoopRecordRuleInfo recordRuleInfo) {
        RecordRule recordRule = new RecordRule();
        recordRule.setName(recordRuleInfo.getRuleName());
        recordRule.setActionType(recordRuleInfo.getActionType());
        recordRule.setActionOptions(closedLoopSvcResourceHandler
            .convertActions(recordRuleInfo.getActionOptions()));
        recordRule.setRuleAutoMode(recordRuleInfo.getRuleAutoMode());
        return recordRule;
    }
}
