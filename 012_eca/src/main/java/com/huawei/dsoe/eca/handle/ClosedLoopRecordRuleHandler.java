/*
 * Reads and changes the action priorities of the rules matched by a closed-loop record.
 * updateRulePriority indexes the record's rules by name and applies each requested rule and action
 * priority to the matching action option in place. It then saves the whole rule list in one call.
 * getRecordRulePriority works the other way, flattening rules and their actions into
 * RuleActionPriority rows, for either every action or one named action.
 */
package com.huawei.dsoe.eca.handle;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordRuleDao;
import com.huawei.dsoe.eca.dao.utils.EcaModelUtil;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.model.RuleActionPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @desc 闭环记录更新调整动作优先级
 */
@Component
public class ClosedLoopRecordRuleHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopRecordRuleHandler.class);

    @Resource
    private ClosedLoopRecordRuleDao recordRuleDao;


    public void updateRulePriority(HttpContext context, String recordId,
                                   List<RuleActionPriority> ruleActionPriorityList,
                                   List<ClosedLoopRecordRuleInfo> recordRuleInfos)
            throws ServiceException {
        // Rules are keyed by name; if two rules share a name, the later one wins and the earlier
        // one is never updated.
        Map<String, ClosedLoopRecordRuleInfo> recordRuleInfoMap = convertToMap(recordRuleInfos);
        //只更新匹配到的记录中包含的规则和动作优先级
        for (RuleActionPriority ruleActionPriority : ruleActionPriorityList) {
            // Entries without a rule or action name are skipped with a warning instead of failing
            // the whole request.
            if (Objects.isNull(ruleActionPriority.getRuleName()) || Objects.isNull(ruleActionPriority.getActionName())) {
                LOGGER.warn("update record:{}, ruleName:{}, actionName:{} priority:{}",
                        recordId, ruleActionPriority.getRuleName(), ruleActionPriority.getActionName(),
                        ruleActionPriority.getPriority());
                continue;
            }
            LOGGER.info("update record:{}, ruleName:{}, actionName:{} priority:{}",
                    recordId, ruleActionPriority.getRuleName(), ruleActionPriority.getActionName(),
                    ruleActionPriority.getPriority());
            // An unknown rule or action name is skipped inside updateActionPriority, and the loop
            // continues.
            updateActionPriority(ruleActionPriority, recordRuleInfoMap.get(ruleActionPriority.getRuleName()));
        }
        // Every passed rule is written, including ones no entry touched, because the changes were
        // made on the action objects held by these rules.
        recordRuleDao.update(recordRuleInfos);
    }

    private void updateActionPriority(RuleActionPriority ruleActionPriority,
                                      ClosedLoopRecordRuleInfo closedLoopRecordRuleInfo) {
        // The rule name has no matching rule in this record.
        if (Objects.isNull(closedLoopRecordRuleInfo)) {
            LOGGER.warn("update rule action priority. ruleName:{} not exist. ", ruleActionPriority.getRuleName());
            return;
        }
        ActionInfo actionSelected = EcaModelUtil.getActionSelected(closedLoopRecordRuleInfo.getActionOptions(),
                ruleActionPriority.getActionName());
        // The rule exists but has no option with this action name.
        if (Objects.isNull(actionSelected)) {
            LOGGER.warn("update rule action priority. ruleName:{} does not have action:{} . ", ruleActionPriority.getRuleName(),
                    ruleActionPriority.getActionName());
            return;
        }
        // The new priority is written onto the action found in the rule's options;
        // updateRulePriority saves the rules afterwards.
        actionSelected.setPriority(ruleActionPriority.getPriority());

    }

    /**
     * A null rule name is still a valid HashMap key, so such a rule is indexed under null.
     */
    private Map<String, ClosedLoopRecordRuleInfo> convertToMap(List<ClosedLoopRecordRuleInfo> recordRuleInfos) {
        HashMap<String, ClosedLoopRecordRuleInfo> result = new HashMap<>();
        recordRuleInfos.forEach(recordRuleInfo -> result.put(recordRuleInfo.getRuleName(), recordRuleInfo));
        return result;
    }

    /**
     * 获取区域故障记录所有匹配规则优先级
     * 若区域故障记录已选择action，根据action获取优先级列表
     * @param recordRuleInfos 匹配到的闭环规则
     * @param actionName action名称
     * @return 匹配规则优先级
     */
    public List<RuleActionPriority> getRecordRulePriority(List<ClosedLoopRecordRuleInfo> recordRuleInfos,
                                                          String actionName) {
        // Rows from all rules are joined in input order. An empty rule list gives an empty result.
        List<RuleActionPriority> result = new ArrayList<>();
        for (ClosedLoopRecordRuleInfo recordRuleInfo : recordRuleInfos) {
            result.addAll(buildRulePriority(recordRuleInfo, actionName));
        }
        return result;
    }

    private List<RuleActionPriority> buildRulePriority(ClosedLoopRecordRuleInfo recordRuleInfo, String actionName) {
        List<RuleActionPriority> result = new ArrayList<>();
        // With a null or empty action name, every action option of the rule yields a row;
        // otherwise only the named action does, and a rule without it adds nothing. For example,
        // rule R1 with actions a and b plus rule R2 with a give three rows, or two rows when asked
        // for action a.
        if (StringUtils.isEmpty(actionName)) {
            for (ActionInfo actionInfo : recordRuleInfo.getActionOptions()) {
                result.add(genRulePriority(recordRuleInfo.getRuleName(), actionInfo));
            }
        } else {
            ActionInfo actionInfo = EcaModelUtil.getActionSelected(recordRuleInfo.getActionOptions(), actionName);
            if (Objects.nonNull(actionInfo)) {
                result.add(genRulePriority(recordRuleInfo.getRuleName(), actionInfo));
            }
        }
        return result;
    }

    /**
     * Copies the rule name and the action's name, alias and priority into a new row.
     */
    private RuleActionPriority genRulePriority(String ruleName, ActionInfo actionInfo) {
        RuleActionPriority actionPriority = new RuleActionPriority();
        actionPriority.setRuleName(ruleName);
        actionPriority.setActionName(actionInfo.getName());
        actionPriority.setAlias(actionInfo.getAlias());
        actionPriority.setPriority(actionInfo.getPriority());
        return actionPriority;
    }
}
