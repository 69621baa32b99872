/*
 * Serves the V1-style closed-loop API. Record reads come from the record DAO or the validator, and
 * each record then gets its legacy single-rule fields filled from its first rule. Each
 * state-changing action on a record takes a per-record lock, validates the record through the
 * validator, loads the latest version of the record's rule package (except on close), delegates to
 * the handler, and releases the lock in a finally block. Event listing converts stored event
 * objects to JSON, and statistics pass through the event DAO unchanged.
 */
package com.huawei.dsoe.eca.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.eca.dao.ClosedLoopEventDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordDao;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.utils.EventConvertUtil;
import com.huawei.dsoe.eca.handle.ClosedLoopECAHandler;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxy;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.BatchQueryResult;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.utils.LockUtil;
import com.huawei.dsoe.eca.validator.ClosedLoopECAValidator;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClosedLoopECAImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopECAImpl.class);

    @Autowired
    private RuleEngineProxy ruleEngineProxy;

    @Resource
    private ClosedLoopECAHandler ecaHandler;

    @Resource
    private ClosedLoopECAValidator ecaValidator;

    @Resource
    private ClosedLoopRecordDao recordDao;

    @Autowired
    private ClosedLoopEventDao eventDao;

    public BatchQueryResult<ClosedLoopRecordInfo> getClosedLoopRecordList(HttpContext httpContext, FilterParams filterParams) throws ServiceException{
        BatchQueryResult<ClosedLoopRecordInfo> closedLoopRecordInfoBatchQueryResult = recordDao.queryByFilter(filterParams);
        // Each returned record is patched in place for V1 callers, while the page object and its
        // total count come straight from the DAO.
        closedLoopRecordInfoBatchQueryResult.getData().forEach(this::transferRecordInfoFormV2ToV1);
        return closedLoopRecordInfoBatchQueryResult;
    }

    public ClosedLoopRecordInfo getClosedLoopRecord(HttpContext httpContext, String recordID) throws ServiceException {
        // The record comes from the validator's existence check and is converted in place before
        // it is returned.
        ClosedLoopRecordInfo recordInfo = ecaValidator.validateClosedLoopRecordExist(recordID);
        transferRecordInfoFormV2ToV1(recordInfo);
        return recordInfo;
    }

    /**
     * Fills the V1 single-rule fields only when the record has no rule name yet and holds at least
     * one rule. It copies name, action type and options from the first rule and maps that rule's
     * auto mode to the closed-loop type. Example: an empty ruleName with rules [R1, R2] takes all
     * four values from R1 and ignores R2. A record whose ruleName is already set is left
     * untouched.
     */
    private void transferRecordInfoFormV2ToV1(ClosedLoopRecordInfo recordInfo){
        // V2 向后兼容V1接口
        if (StringUtils.isEmpty(recordInfo.getRuleName()) && recordInfo.getRules().size() > 0) {
            ClosedLoopRecordRuleInfo recordRuleInfo = recordInfo.getRules().get(0);
            recordInfo.setRuleName(recordRuleInfo.getRuleName());
            recordInfo.setActionType(recordRuleInfo.getActionType());
            recordInfo.setActionOptions(recordRuleInfo.getActionOptions());
            recordInfo.setClosedLoopType(recordRuleInfo.getRuleAutoMode());
        }
    }

    public ClosedLoopRecordRuleInfo getClosedLoopRecordRule(HttpContext httpContext, String recordID, String ruleName) throws ServiceException{
        // Looks up one rule of the record by name through the validator, and takes no lock for
        // this read.
        return ecaValidator.validateClosedLoopRecordRuleExist(recordID, ruleName);
    }

    public List<ClosedLoopRecordRuleInfo> getClosedLoopRecordRule(HttpContext httpContext, String recordID) throws ServiceException{
        // Returns all rules of the record through the validator, also without locking.
        return ecaValidator.validateClosedLoopRecordRuleExist(recordID);
    }

    public List<ActionInfo> checkActionFeasibility(HttpContext httpContext, String recordID, String action, JsonNode reqData) throws ServiceException {
        // Delegates with a null rule name, leaving the validator to decide what a missing name
        // selects.
        return checkActionFeasibility(httpContext, recordID, null, action, reqData);

    }

    public List<ActionInfo> checkActionFeasibility(HttpContext httpContext, String recordID, String ruleName, String action, JsonNode reqData) throws ServiceException {
        // The lock is taken before the try block, so if acquiring it throws, the finally block
        // does not run and no unlock is attempted.
        PessimisticLock lock = LockUtil.lockRecord(recordID);
        try {
            LOGGER.warn("<<ECA>> checkActionFeasibility, recordID:{},ruleName:{}, action:{}.", recordID, ruleName, action);
            // 校验参数、規則、recordID、action合法性
            ClosedLoopRecordInfo recordInfo = ecaValidator.validateCheckActionFeasibility(recordID, ruleName, action);
            // 加载规则
            ruleEngineProxy.loadLatestRulePackage(recordInfo.getPkg());

            // Validation and rule loading both happen while the lock is held, so the handler acts
            // on the record state that was just checked. The package named by the record is loaded
            // only after validation passes.
            return ecaHandler.checkActionFeasibility(httpContext, recordInfo, action, reqData);
        } finally {
            // Released in finally, so a validation or handler failure still frees the record for
            // other operations.
            LockUtil.unlock(lock);
        }

    }

    public ClosedLoopRecordInfo executeAction(HttpContext httpContext, String recordID, String actionSelected, JsonNode reqdata) throws ServiceException {
        // Uses the same locked path as the five-argument form, with a null rule name.
        return executeAction(httpContext, recordID,null, actionSelected, reqdata);
    }

    public ClosedLoopRecordInfo executeAction(HttpContext httpContext, String recordID, String ruleName, String actionSelected, JsonNode reqdata) throws ServiceException {
        PessimisticLock lock = LockUtil.lockRecord(recordID);
        try {
            LOGGER.warn("<<ECA>> executeAction, recordID:{}, ruleName:{}, actionSelected:{}.", recordID, ruleName, actionSelected);
            // 校验参数、規則、recordID、action合法性
            ClosedLoopRecordInfo recordInfo = ecaValidator.validateExecuteAction(recordID, ruleName, actionSelected);
            // 加载规则
            ruleEngineProxy.loadLatestRulePackage(recordInfo.getPkg());

            // Unlike the feasibility check, the selected action is not passed on: the handler
            // receives only the validated record and the request data.
            return ecaHandler.executeAction(httpContext, recordInfo, reqdata);
        } finally {
            LockUtil.unlock(lock);
        }

    }

    public ClosedLoopRecordInfo rollbackAction(HttpContext httpContext, String recordID, JsonNode reqData) throws ServiceException{
        PessimisticLock lock = LockUtil.lockRecord(recordID);
        try {
            LOGGER.warn("<<ECA>> rollbackAction, recordID:{}.", recordID);
            // 校验recordID及回滚合法性
            ClosedLoopRecordInfo recordInfo = ecaValidator.validateRollbackAction(recordID);
            // 加载规则
            ruleEngineProxy.loadLatestRulePackage(recordInfo.getPkg());

            // The handler works on the record returned by the rollback validation rather than on a
            // fresh lookup.
            return ecaHandler.rollbackAction(httpContext, recordInfo, reqData);
        } finally {
            LockUtil.unlock(lock);
        }

    }

    public void closeClosedLoopRecord(HttpContext httpContext, String recordID) throws ServiceException {
        PessimisticLock lock = LockUtil.lockRecord(recordID);
        try {
            LOGGER.warn("<<ECA>> closeRecord, recordID:{}.", recordID);
            // 校验recordID对应的记录存在
            ClosedLoopRecordInfo recordInfo = ecaValidator.validateClosedLoopRecordExist(recordID);

            ecaHandler.closeClosedLoopRecord(httpContext, recordInfo);
        } finally {
            LockUtil.unlock(lock);
        }
    }

    public BatchQueryResult<JsonNode> getEventList(HttpContext httpContext, FilterParams filterParams) throws ServiceException{
        BatchQueryResult<ClosedLoopEventPo> batchResult = eventDao.queryEventByFilter(filterParams);
        BatchQueryResult<JsonNode> result = new BatchQueryResult<>();
        // The total is copied from the DAO query, while the page data is converted from stored
        // event objects to JSON nodes.
        result.setTotalNum(batchResult.getTotalNum());
        result.setData(EventConvertUtil.convert(batchResult.getData()));
        return result;
    }

    public List<Map<String, Object>> eventStatistics(HttpContext httpContext, FilterParams filterParams) throws ServiceException{
        // Rows are returned as maps exactly as the DAO's grouping produces them, with no
        // conversion or locking.
        return eventDao.groupByEventStatistics(filterParams);
    }

}
