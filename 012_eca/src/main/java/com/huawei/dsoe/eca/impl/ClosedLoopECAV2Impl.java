/*
 * Serves the V2 closed-loop API, where records are returned as stored, without the V1 single-rule
 * fields filled in. Changing a record's rule priorities runs under the same per-record lock that
 * the V1 actions take. Creating a dynamic rule runs under a lock keyed by the rule's service type,
 * and a request that cannot get that lock fails with status 409. Rule queries and updates go
 * straight to the rule DAO.
 */
package com.huawei.dsoe.eca.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRuleDao;
import com.huawei.dsoe.eca.dao.filter.FilterParams;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRulePo;
import com.huawei.dsoe.eca.handle.ClosedLoopRecordRuleHandler;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxy;
import com.huawei.dsoe.eca.model.BatchQueryResult;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.model.RuleActionPriority;
import com.huawei.dsoe.eca.utils.LockUtil;
import com.huawei.dsoe.eca.validator.ClosedLoopECAValidator;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClosedLoopECAV2Impl {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopECAV2Impl.class);

    @Resource
    private ClosedLoopECAValidator ecaValidator;

    @Resource
    private ClosedLoopRecordDao recordDao;

    @Autowired
    private RuleEngineProxy ruleEngineProxy;

    @Autowired
    private ClosedLoopRuleDao closedLoopRuleDao;

    @Autowired
    private ClosedLoopRecordRuleHandler recordRuleHandler;

    public BatchQueryResult<ClosedLoopRecordInfo> getClosedLoopRecordList(HttpContext httpContext, FilterParams filterParams) throws ServiceException{
        // Unlike the V1 listing, records are not patched with first-rule fields.
        return recordDao.queryByFilter(filterParams);
    }

    public ClosedLoopRecordInfo getClosedLoopRecord(HttpContext httpContext, String recordID) throws ServiceException {
        return ecaValidator.validateClosedLoopRecordExist(recordID);
    }

    public void updateRecordRulePriority(HttpContext httpContext, String recordId, String list) throws ServiceException {
        // The priority list arrives as a JSON string and is parsed before any lock is taken.
        List<RuleActionPriority> ruleActionPriorityList = JsonUtil.fromJsonList(list, RuleActionPriority.class);
        // An empty or null parsed list returns early, so no lock is acquired and nothing changes.
        if (CollectionUtils.isEmpty(ruleActionPriorityList)) {
            LOGGER.warn("update record:{} action priority, but RuleActionPriority is null", recordId);
            return;
        }
        LOGGER.warn("update record:{} action priority", recordId);

        PessimisticLock lock = LockUtil.lockRecord(recordId);
        try {
            // 加锁 根据recordId查RecordRuleInfo
            List<ClosedLoopRecordRuleInfo> recordRuleInfos = ecaValidator.validateClosedLoopRecordRuleExist(recordId);
            // 业务实现逻辑--修改优先级
            recordRuleHandler.updateRulePriority(httpContext, recordId, ruleActionPriorityList, recordRuleInfos);
        } finally {
            // The lock is released directly on the lock object in finally, so a failing validation
            // or update still frees the record.
            lock.unLock();
        }
    }

    //============================动态规则增改查=========================================
    public void createRule(HttpContext httpContext, ClosedLoopRulePo dynamicRule) throws ServiceException {
        // Checked before locking because the service type forms the lock key.
        checkRuleNull(dynamicRule);
        PessimisticLock lock = lockRulePackage(dynamicRule.getServiceType());
        try {
            // A rule that the rule engine rejects is only logged: nothing is stored and the caller
            // gets no error.
            if (ruleEngineProxy.validateClosedLoopRule(dynamicRule)) {
                // Stored as a one-element batch through the DAO's list insert.
                closedLoopRuleDao.insert(Collections.singletonList(dynamicRule));
            } else {
                LOGGER.warn("ClosedLoopRulePo is meaningless!");
            }
        } finally {
            lock.unLock();
        }
    }

    /**
     * Throws the dynamic-rule error key when the rule is null or has an empty service type or
     * content.
     */
    private void checkRuleNull(ClosedLoopRulePo dynamicRule) throws ServiceException {
        if (Objects.isNull(dynamicRule) || StringUtils.isEmpty(dynamicRule.getServiceType())
                || StringUtils.isEmpty(dynamicRule.getContent())) {
            throw new ServiceException("closedloop.eca.dynamic_rule_info.error");
        }
    }

    public List<ClosedLoopRulePo> getRules(HttpContext httpContext, ClosedLoopRulePo rule) throws ServiceException {
        // The given rule is passed to the DAO as the query criteria.
        return closedLoopRuleDao.query(rule);
    }

    public void updateRule(HttpContext httpContext, ClosedLoopRulePo rule) throws ServiceException {
        // Updates go straight to the DAO, with neither the content check nor the package lock that
        // creation uses.
        closedLoopRuleDao.update(rule);
    }

    private PessimisticLock lockRulePackage(String packageNameWithoutVer) throws ServiceException {
        // Example: service type "X" gives the lock name "ECA_ADD_RULE_INTO_X", so creations for
        // different service types do not block each other.
        PessimisticLock lock = LockUtil.lock("ECA_ADD_RULE_INTO_" + packageNameWithoutVer);
        // A null lock is treated as the package being in use by another operation and is reported
        // as a bad request with status 409.
        if (Objects.isNull(lock)) {
            LOGGER.error("The rule package:{} is being used by another operation.", packageNameWithoutVer);
            throw new BadReqException("closedloop.eca.rule_package_conflict.error", 409);
        }
        return lock;
    }
}
