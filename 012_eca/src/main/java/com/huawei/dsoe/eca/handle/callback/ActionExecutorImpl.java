/*
 * A rule-engine callback that records each matched rule into a closed-loop record held by
 * EventContext. When EventContext has no record yet, one is built from the current event and
 * stored back, so later matches append to the same record. Each rule entry records three things.
 * It notes whether the rule runs automatically, read from the rule's "AutoMode" metadata. It notes
 * whether the rule's actions are alternatives or a sequence. It holds per-action capability flags
 * looked up through ActionManager's action definitions.
 */
package com.huawei.dsoe.eca.handle.callback;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.dsoe.eca.handle.executor.ActionManager;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxy;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopActionType;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.model.ClosedLoopState;
import com.huawei.dsoe.eca.model.ClosedLoopType;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.eca.utils.EventContext;
import com.huawei.dsoe.ruleengine.rule.Action;
import com.huawei.dsoe.ruleengine.rule.ActionDef;
import com.huawei.dsoe.ruleengine.rule.ActionExecutor;
import com.huawei.dsoe.ruleengine.rule.ActionGroup;
import com.huawei.dsoe.ruleengine.rule.OperationDef;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.drools.core.definitions.rule.impl.RuleImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActionExecutorImpl implements ActionExecutor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionExecutorImpl.class);

    @Autowired
    private RuleEngineProxy ruleEngineProxy;

    @Override
    public void cacheRecordAndRecordRuleInfo(String pkgName, String ruleName, ActionGroup actionGroup)
    {
        // CollectionUtils.isEmpty also covers a null group, so a rule without actions creates no
        // record and adds no entry.
        if (CollectionUtils.isEmpty(actionGroup))
        {
            LOGGER.warn("<<ECA>> rule:{} in pkgName:{} has no action!", ruleName, pkgName);
            return;
        }

        LOGGER.info("<<ECA>> matched the rule:{} in pkgName:{}.", ruleName, pkgName);
        Event event = EventContext.getEvent();
        ClosedLoopRecordInfo contextRecord = EventContext.getRecord();
        // Lazy creation: only the first recorded match builds the record, and it is stored so
        // later matches reuse it.
        if (Objects.isNull(contextRecord))
        {
            contextRecord = buildClosedLoopRecord(pkgName, event);
            EventContext.setRecord(contextRecord);
        }
        List<ClosedLoopRecordRuleInfo> rules = contextRecord.getRules();
        ClosedLoopRecordRuleInfo recordRuleInfo = buildClosedLoopRecordRule(contextRecord.getId(), pkgName, ruleName, actionGroup);
        // Entries are appended in match order with no duplicate check, so a rule matching twice
        // adds two entries.
        rules.add(recordRuleInfo);
    }

    private ClosedLoopRecordRuleInfo buildClosedLoopRecordRule(String recordId, String pkgName, String ruleName,
                                                               ActionGroup actionGroup)
    {
        // 设置规则是否自动执行
        boolean autoMode = isRuleAutoMode(pkgName, ruleName);
        // AutoMode metadata true gives AUTOMATIC, and anything else, including absent metadata,
        // gives MANUAL.
        String ruleAutoMode = autoMode ? ClosedLoopType.AUTOMATIC.getName() : ClosedLoopType.MANUAL.getName();
        List<ActionInfo> actionInfos = buildAction(actionGroup);
        // An alternative group is recorded as CHOICES, and any other group as SEQUENCE.
        String actionType = actionGroup.isAlternative() ? ClosedLoopActionType.CHOICES.getName() :
            ClosedLoopActionType.SEQUENCE.getName();

        return new ClosedLoopRecordRuleInfo(recordId, ruleName, ruleAutoMode, actionInfos, actionType);
    }

    private ClosedLoopRecordInfo buildClosedLoopRecord(String pkgName, Event event)
    {
        ClosedLoopRecordInfo recordInfo = new ClosedLoopRecordInfo();
        // A fresh UUID per record; the same id is copied into every rule entry built at the
        // caller.
        recordInfo.setId(UUIDUtils.createUuid());
        recordInfo.setPkg(pkgName);
        recordInfo.setClosedLoopState(ClosedLoopState.UNEXECUTED.getName());
        setEvent(recordInfo, event);

        return recordInfo;
    }

    /**
     * Dereferences event directly, so the event from EventContext must be non-null when a record
     * is first created.
     */
    private void setEvent(ClosedLoopRecordInfo recordInfo, Event event)
    {
        // 设置闭环事件信息
        recordInfo.setEvent(JsonUtil.getMapper().convertValue(event.getProperties(), JsonNode.class));
        recordInfo.setServiceType(event.getServiceType());
        recordInfo.setAffectServiceID(event.getAffectServiceID());
    }

    private List<ActionInfo> buildAction(ActionGroup actionGroup)
    {
        // 构造规则子动作信息
        return actionGroup.stream().map(this::convertAction).collect(Collectors.toList());
    }

    private ActionInfo convertAction(Action action)
    {
        ActionInfo actionInfo = new ActionInfo(action);
        ActionDef actionDef = ActionManager.getActionDef(actionInfo);
        // When no definition is found, the capability flags are left unset and the ActionInfo is
        // still returned.
        if (actionDef != null)
        {
            actionInfo.setHasOperEval(actionDef.getOperEval() != null);
            actionInfo.setHasOperDo(actionDef.getOperDo() != null);
            actionInfo.setHasOperUndo(actionDef.getOperUndo() != null);

            // 设置重入/独占信息
            Boolean canRedo = Optional.of(actionDef).map(ActionDef::getOperDo)
                .map(OperationDef::isReentrant).orElse(false);
            actionInfo.setCanRedo(canRedo);

            Boolean exclusive = Optional.of(actionDef).map(ActionDef::getOperDo)
                .map(OperationDef::isExclusive).orElse(false);
            actionInfo.setExclusive(exclusive);
        }

        return actionInfo;
    }

    /**
     * Only a Boolean or String "AutoMode" value can give true. Boolean.parseBoolean accepts just
     * "true" in any case, so "yes" gives false. A missing rule, missing metadata or any other
     * value type gives false, which means manual mode.
     */
    private boolean isRuleAutoMode(String pkgName, String ruleName)
    {
        // 从规则元数据中获取AutoMode
        RuleImpl rule = ruleEngineProxy.getRule(pkgName, ruleName);
        if (Objects.nonNull(rule) && Objects.nonNull(rule.getMetaData("AutoMode")))
        {
            Object mode = rule.getMetaData("AutoMode");
            LOGGER.warn("<<ECA>> parseClosedLoopType, pkgName:{}, ruleName:{}, autoMode:{}.",
                pkgName, ruleName, mode);
            if (mode instanceof Boolean)
            {
                return (Boolean)mode;
            }
            else if (mode instanceof String)
            {
                return Boolean.parseBoolean((String)mode);
            }
            else
            {
                LOGGER.error("<<ECA>> Rule AutoMode:{} is not Boolean ether String.", mode);
            }
        }
        return false;
    }
}
