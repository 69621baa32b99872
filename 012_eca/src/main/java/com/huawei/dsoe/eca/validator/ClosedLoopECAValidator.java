/*
 * Checks that a closed-loop record, its rule links and a requested action allow an operation, and
 * throws BadReqException with a message key when they do not. The record and rule lookups feed
 * validateActionMathOneRule, which picks the one rule whose action options contain the action.
 * validateCheckActionFeasibility adds a state check and copies that rule's action settings onto
 * the record. validateExecuteAction then adds execution, clear-time and re-entry checks, and
 * resolves the chosen action according to the action type. validateRollbackAction checks only that
 * the record exists and is in a state that allows rollback.
 */
package com.huawei.dsoe.eca.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordRuleDao;
import com.huawei.dsoe.eca.dao.utils.EcaModelUtil;
import com.huawei.dsoe.eca.dao.utils.EventConvertUtil;
import com.huawei.dsoe.eca.handle.executor.ActionManager;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopActionType;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.model.ClosedLoopState;
import com.huawei.dsoe.ruleengine.rule.ActionDef;
import com.huawei.dsoe.ruleengine.rule.OperationDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 闭环执行数据库校验类
 *
 */
@Component
public class ClosedLoopECAValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopECAValidator.class);

    /**
     * Source of the closed-loop records whose state and event are checked.
     */
    @Resource
    private ClosedLoopRecordDao closedLoopRecordDao;

    /**
     * Source of the record-to-rule links that carry each rule's action options and action type.
     */
    @Resource
    private ClosedLoopRecordRuleDao recordRuleDao;

    /**
     * 通过闭环记录ID查询闭环记录信息
     *
     * @param recordId 闭环记录ID
     * @return {@link ClosedLoopRecordInfo} 闭环记录信息
     * @throws ServiceException 业务异常
     */
    public ClosedLoopRecordInfo validateClosedLoopRecordExist(String recordId) throws ServiceException {
        // A missing record surfaces as a 404 request error, not as a null return.
        ClosedLoopRecordInfo recordInfo = closedLoopRecordDao.queryByID(recordId);
        if (recordInfo == null) {
            LOGGER.error("Closed loop record {} not exist.", recordId);
            throw new BadReqException("closedloop.eca.record_not_exist.error", 404);
        }
        return recordInfo;
    }

    /**
     * 通过闭环记录ID和闭环规则获取闭环记录和规则关系信息
     *
     * @param recordId 闭环记录ID
     * @param ruleName 闭环规则名称
     * @return {@link ClosedLoopRecordRuleInfo} 闭环记录和规则关系信息
     * @throws ServiceException 业务异常
     */
    public ClosedLoopRecordRuleInfo validateClosedLoopRecordRuleExist(String recordId, String ruleName)
            throws ServiceException {
        // Looks up the single link for an explicit rule name; a rule the record is not linked to
        // is treated as not found.
        ClosedLoopRecordRuleInfo recordRuleInfo = recordRuleDao.queryByRecordIDAndRuleName(recordId, ruleName);
        if (Objects.isNull(recordRuleInfo)) {
            LOGGER.error("Closed loop record {} not match rule:{}.", recordId, ruleName);
            throw new BadReqException("closedloop.eca.record_rule_not_exist.error", 404);
        }
        return recordRuleInfo;
    }

    /**
     * 通过闭环记录ID获取闭环记录和规则关系集合
     *
     * @param recordId 闭环记录ID
     * @return {@link ClosedLoopRecordRuleInfo} 闭环记录和规则关系集合
     * @throws ServiceException 业务异常
     */
    public List<ClosedLoopRecordRuleInfo> validateClosedLoopRecordRuleExist(String recordId) throws ServiceException {
        // An empty or null list fails here with 404, so callers always receive at least one link.
        List<ClosedLoopRecordRuleInfo> recordRuleInfos = recordRuleDao.queryByRecordID(recordId);
        if (CollectionUtils.isEmpty(recordRuleInfos)) {
            LOGGER.error("Closed loop record {} do not have rule.", recordId);
            throw new BadReqException("closedloop.eca.record_rule_not_exist.error", 404);
        }
        return recordRuleInfos;
    }

    /**
     * 根据闭环记录id和动作名称校验是否有且仅有一条规则能够匹配action
     *
     * @param recordId 闭环记录ID
     * @param actionName 动作名称
     * @return 唯一的闭环记录和规则关系信息
     * @throws ServiceException 业务异常
     */
    public ClosedLoopRecordRuleInfo validateActionMathOneRule(String recordId, String actionName)
            throws ServiceException {
        // An empty action name is rejected before any database query.
        if (StringUtils.isEmpty(actionName)) {
            LOGGER.error("Closed loop record:{} does not exist action:{}", recordId, actionName);
            throw new BadReqException("closedloop.eca.action_not_defined.error", actionName);
        }
        List<ClosedLoopRecordRuleInfo> recordRuleInfos = validateClosedLoopRecordRuleExist(recordId);
        if (CollectionUtils.isEmpty(recordRuleInfos)) {
            LOGGER.error("ClosedLoop record:{} does not have rule.", recordId);
            throw new BadReqException("closedloop.eca.record_no_rule.error", recordId);
        }
        List<ClosedLoopRecordRuleInfo> rules = new ArrayList<>();
        // Keeps every linked rule whose action options contain the action, as resolved by
        // EcaModelUtil.getActionSelected.
        recordRuleInfos.forEach(recordRuleInfo -> {
            ActionInfo actionSelected = EcaModelUtil.getActionSelected(recordRuleInfo, actionName);
            if (Objects.nonNull(actionSelected)) {
                rules.add(recordRuleInfo);
            }
        });
        // An ambiguous action is an error: if rules A and B both offer it, the message lists
        // "A,B".
        if (rules.size() > 1) {
            StringJoiner sj = new StringJoiner(",");
            rules.forEach(rule -> sj.add(rule.getRuleName()));
            throw new BadReqException("closedloop.eca.action_match_many_rule.error", recordId, actionName, sj.toString());
        }
        // No match among the linked rules is reported as 404.
        if (CollectionUtils.isEmpty(rules)) {
            LOGGER.error("Closed loop record {} does not exist rule.", recordId);
            throw new BadReqException("closedloop.eca.record_rule_not_exist.error", 404);
        }
        // At this point exactly one rule matched.
        return rules.get(0);
    }

    /**
     * 校验是否满足执行检查动作
     *
     * @param recordId 闭环记录ID
     * @param ruleName 规则名称
     * @param action 动作名称
     * @return {@link ClosedLoopRecordInfo} 闭环记录信息
     * @throws ServiceException 业务异常
     */
    public ClosedLoopRecordInfo validateCheckActionFeasibility(String recordId, String ruleName, String action)
            throws ServiceException {
        ClosedLoopRecordInfo recordInfo = validateClosedLoopRecordExist(recordId);
        // The record state must allow a check before any rule is resolved.
        if (!ClosedLoopState.isCanCheck(recordInfo.getClosedLoopState())) {
            LOGGER.error("The state {} of ClosedLoopRecord {} is invalid", recordInfo.getClosedLoopState(), recordId);
            throw new BadReqException("closedloop.eca.record_state_invalid.error", recordInfo.getClosedLoopState());
        }
        // Without a rule name the rule is inferred from the action, so an empty rule name together
        // with an empty action fails as an undefined action.
        ClosedLoopRecordRuleInfo recordRuleInfo =
                StringUtils.isEmpty(ruleName) ? validateActionMathOneRule(recordId, action)
                        : validateClosedLoopRecordRuleExist(recordId, ruleName);
        // With an explicit rule name, this is the only check that the rule offers the action; an
        // empty action skips it.
        if (StringUtils.isNotEmpty(action)) {
            ActionInfo actionSelected = EcaModelUtil.getActionSelected(recordRuleInfo, action);
            if (actionSelected == null) {
                LOGGER.error("The selected action not exist. recordId = {}, ruleName:{}, actionName = {}", recordId,
                        ruleName, action);
                throw new BadReqException("closedloop.eca.action_not_defined.error", action);
            }
        }
        // Copies the rule's settings onto the record so that later steps read them from the
        // record.
        fillRecordByRecordInfo(recordInfo, recordRuleInfo);
        return recordInfo;
    }

    /**
     * Overwrites the record's action options, action type, closed-loop type (taken from the rule's
     * auto mode) and rule name with the values of the chosen rule.
     */
    private void fillRecordByRecordInfo(ClosedLoopRecordInfo recordInfo, ClosedLoopRecordRuleInfo recordRuleInfo) {
        recordInfo.setActionOptions(recordRuleInfo.getActionOptions());
        recordInfo.setActionType(recordRuleInfo.getActionType());
        recordInfo.setClosedLoopType(recordRuleInfo.getRuleAutoMode());
        recordInfo.setRuleName(recordRuleInfo.getRuleName());
    }

    /**
     * 校验是否满足执行动作
     *
     * @param recordId 闭环记录ID
     * @param ruleName 规则名称
     * @param actionName 动作名称
     * @return {@link ClosedLoopRecordInfo} 闭环记录信息
     * @throws ServiceException 业务异常
     */
    public ClosedLoopRecordInfo validateExecuteAction(String recordId, String ruleName, String actionName)
            throws ServiceException {
        ClosedLoopRecordInfo recordInfo = validateCheckActionFeasibility(recordId, ruleName, actionName);
        // Must run after validateCheckActionFeasibility, because isSameAction resolves the action
        // against the rule options copied onto the record.
        validateRecordState(actionName, recordInfo);
        String actionType = recordInfo.getActionType();
        // For a sequence type no single action is picked, and the record is returned with its
        // action selection as loaded.
        if (ClosedLoopActionType.SEQUENCE.getName().equalsIgnoreCase(actionType)) {
            return recordInfo;
        }
        // For a choices type the requested action must exist in the rule's options, and it becomes
        // the record's selected action.
        if (ClosedLoopActionType.CHOICES.getName().equalsIgnoreCase(actionType)) {
            ActionInfo actionSelected = EcaModelUtil.getActionSelected(recordInfo.getActionOptions(), actionName);
            if (actionSelected == null) {
                LOGGER.error("The selected action not exist. recordId = {}, actionName = {}", recordId, actionName);
                throw new BadReqException("closedloop.eca.action_not_defined.error", actionName);
            }
            recordInfo.setActionSelected(actionSelected);
            return recordInfo;
        }
        // Any other action type, including null, is rejected.
        LOGGER.error("Action type is invalid. recordId = {}, actionName = {}", recordId, actionName);
        throw new BadReqException("closedloop.eca.record_state_invalid.error", actionType);
    }

    /**
     * Rejects the request if the state does not allow execution, or if the event carries a
     * non-empty clearTime. For a record that has already run, it also applies re-entry and
     * exclusivity rules against the action stored on the record.
     */
    private void validateRecordState(String actionName, ClosedLoopRecordInfo recordInfo) throws ServiceException {
        // 1. 判断闭环记录状态，是否可以执行动作
        String recordId = recordInfo.getId();
        if (!ClosedLoopState.isCanExec(recordInfo.getClosedLoopState())) {
            LOGGER.error("The state {} of ClosedLoopRecord:{} is invalid", recordInfo.getClosedLoopState(), recordId);
            throw new BadReqException("closedloop.eca.record_state_invalid.error", recordInfo.getClosedLoopState());
        }
        String clearTime = EventConvertUtil.getAttribute(recordInfo.getEvent(), "clearTime");
        if (StringUtils.isNotEmpty(clearTime)) {
            LOGGER.error("The ClosedLoopRecord:{} has been cleared, can not execute.", recordId);
            throw new BadReqException("closedloop.eca.record_state_invalid.error", "Cleared");
        }
        // 2. 对已经运行的动作再次验证
        if (ClosedLoopState.isExecuted(recordInfo.getClosedLoopState())) {
            // If the same action is requested again, it is allowed only when its definition is
            // re-entrant. If a different action is requested, it is blocked when the stored action
            // is exclusive.
            boolean isSame = isSameAction(actionName, recordInfo);
            if (isSame && !isCanReEntrant(recordInfo)) {
                throw new BadReqException("closedloop.eca.record_state_invalid.error", "not re-entrant");
            }
            if (!isSame && isCanExclusive(recordInfo)) {
                throw new BadReqException("closedloop.eca.record_state_invalid.error", "exclusive");
            }
        }
    }

    private boolean isSameAction(String executingAction, ClosedLoopRecordInfo recordInfo) {
        // The previously executed action name is null when the record has no selected action.
        String executedActionName = Optional.of(recordInfo).map(ClosedLoopRecordInfo::getActionSelected)
                .map(ActionInfo::getName).orElse(null);
        // An action not found in the options resolves to "", and comparing "" with a null or
        // different name gives false. For example, a stored "Restart" and a requested action
        // resolving to "restart" count as the same action, because the comparison ignores case.
        String executingActionName = Optional
                .ofNullable(EcaModelUtil.getActionSelected(recordInfo.getActionOptions(), executingAction))
                .map(ActionInfo::getName).orElse("");
        LOGGER.warn("Validate record:{} executedActionName:{}, executingActionName:{}.", recordInfo.getId(),
                executedActionName, executingActionName);
        return executingActionName.equalsIgnoreCase(executedActionName);
    }

    private boolean isCanReEntrant(ClosedLoopRecordInfo recordInfo) {
        ActionInfo executedAction = recordInfo.getActionSelected();
        ActionDef def = ActionManager.getActionDef(executedAction);
        // A missing action definition or operation counts as not re-entrant, so repeating that
        // action is rejected.
        return Optional.ofNullable(def).map(ActionDef::getOperDo).map(OperationDef::isReentrant).orElse(false);
    }

    private boolean isCanExclusive(ClosedLoopRecordInfo recordInfo) {
        ActionInfo executedAction = recordInfo.getActionSelected();
        ActionDef def = ActionManager.getActionDef(executedAction);
        // A missing action definition or operation counts as not exclusive, so a different action
        // is allowed.
        return Optional.ofNullable(def).map(ActionDef::getOperDo).map(OperationDef::isExclusive).orElse(false);
    }

    /**
     * 校验是否满足执行撤回动作
     *
     * @param recordId 闭环记录ID
     * @return {@link ClosedLoopRecordInfo} 闭环记录信息
     * @throws ServiceException 业务异常
     */
    public ClosedLoopRecordInfo validateRollbackAction(String recordId) throws ServiceException {
        ClosedLoopRecordInfo recordInfo = this.validateClosedLoopRecordExist(recordId);
        // Rollback needs only an existing record in a rollback-capable state; rules and actions
        // are not checked.
        if (!ClosedLoopState.isCanRollback(recordInfo.getClosedLoopState())) {
            LOGGER.error("The state {} of ClosedLoopRecord {} is invalid", recordInfo.getClosedLoopState(), recordId);
            throw new BadReqException("closedloop.eca.record_state_invalid.error", recordInfo.getClosedLoopState());
        }
        return recordInfo;
    }
}
