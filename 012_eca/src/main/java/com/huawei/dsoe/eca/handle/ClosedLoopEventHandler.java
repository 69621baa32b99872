/*
 * Takes incoming events, stores or updates them, and sends new ones through the rule engine,
 * optionally running the first action automatically. process hands each event to the shared thread
 * pool. There doProcess checks the native ID, adds standard properties, then, under a distributed
 * lock keyed by that ID, either merges the event into its stored copy or passes it to the rule
 * engine. The rule engine's result is read back from EventContext, which doProcess fills with the
 * event before the work and clears in finally. A matched record is inserted and, for an automatic
 * rule, its first action is checked and executed through ClosedLoopECAImpl.
 */
package com.huawei.dsoe.eca.handle;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.eca.dao.ClosedLoopEventDao;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordDao;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.utils.EventConvertUtil;
import com.huawei.dsoe.eca.handle.auto.EcaAutoModeUtil;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxy;
import com.huawei.dsoe.eca.impl.ClosedLoopECAImpl;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopRecordRuleInfo;
import com.huawei.dsoe.eca.model.ClosedLoopType;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.eca.utils.EventContext;
import com.huawei.dsoe.eca.utils.EventThreadPool;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClosedLoopEventHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopEventHandler.class);
    /**
     * Prefix of the lock key, so each native ID gets its own distributed lock.
     */
    private static final String ECA_EVENT = "Eca_event";

    @Autowired
    private RuleEngineProxy ruleEngineProxy;
    @Autowired
    private ClosedLoopECAImpl closedLoopECAImpl;
    
    @Autowired
    private ClosedLoopEventDao eventDao;
    
    @Autowired
    private ClosedLoopRecordDao recordDao;

    /**
     * Each event is submitted to the pool on its own and this method returns at once. A
     * ServiceException is only logged, so callers never see failures for single events.
     */
    public <T extends Event> void process(List<T> eventList) {
        eventList.forEach(event -> EventThreadPool.getInstance().execute(() -> {
            try {
                // false means an unknown event is processed as new rather than rejected.
                doProcess(event, false);
            } catch (ServiceException e) {
                LOGGER.error("<<ECA>> Process event failed!", e);
            }
        }));
    }

    /**
     * 事件入库和录入规则处理
     * @param event 事件
     * @param isUpdateOnly 是否仅更新
     * @throws ServiceException
     */
    public void doProcess(Event event, boolean isUpdateOnly) throws ServiceException {
        // A null event or an empty native ID fails before any lock is taken, since the ID is both
        // the lock key and the duplicate key.
        String nativeId = Objects.isNull(event) ? null : event.getNativeId();
        if (StringUtils.isEmpty(nativeId)) {
            throw new BadReqException("closedloop.eca.inner_param_invalid.error", new String[] {"nativeId", "null"});
        }
        // 增加标准检查参数
        preProcess(event);
        // Logged after preProcess, so the output includes the added pkgName, typeName and id keys.
        LOGGER.warn("<<ECA>> Process event: {}.", JsonUtil.toJsonWithNull(event.getProperties()));
        PessimisticLock lock = new PessimisticLock();
        try {
            // Serialises work on one native ID, so concurrent copies of an event see each other's
            // stored result in the existence check below.
            lock.lock(ECA_EVENT + nativeId);
            // Published before the rule engine runs, which may read it from the context.
            EventContext.setEvent(event);
            // 使用nativeId判重
            if (queryEvent(nativeId) != null) {
                LOGGER.warn("<<ECA>> Event already exists, update it.");
                JsonNode eventNode = EventConvertUtil.convertToJsonNode(event);
                updateEvent(eventNode);
            } else {
                // Update-only callers get a 404 bad request for an unknown ID instead of a new
                // event being created.
                if (isUpdateOnly) {
                    throw new BadReqException("closedloop.eca.event_not_exist.error", 404, new String[] {});
                }
                processEvent(event); //入库，适配到规则
            }
        } finally {
            // Clearing in finally keeps a reused pool thread from carrying this event or record
            // into the next task.
            EventContext.clearContext();
            lock.unLock();
        }
    }

    /**
     * The rule engine leaves its matched record, if any, in EventContext. With no match nothing is
     * inserted or run.
     */
    private void processEvent(Event event) throws ServiceException {
        ruleEngineProxy.processEvent(event);
        // 获取event处理的record
        ClosedLoopRecordInfo record = EventContext.getRecord();
        if (Objects.nonNull(record)) {
            recordDao.insert(Collections.singletonList(record));
            // 自动处理，需要判别feature，触发动作
            autoProcessRecord(record.getRules());
        }
    }

    /**
     * 自动处理闭环记录
     * @param recordRuleInfos 记录的匹配规则
     * @throws ServiceException
     */
    private void autoProcessRecord(List<ClosedLoopRecordRuleInfo> recordRuleInfos) throws ServiceException {
        // A null or empty rule list ends automatic handling with only a warning.
        if (CollectionUtils.isEmpty(recordRuleInfos)) {
            LOGGER.warn("Record rule is empty!");
            return;
        }

        // 取第一条匹配规则
        ClosedLoopRecordRuleInfo recordRuleInfo = recordRuleInfos.get(0);
        // Only the first matched rule decides. It must be marked AUTOMATIC, and EcaAutoModeUtil
        // must report auto mode as supported.
        if (ClosedLoopType.AUTOMATIC.getName().equals(recordRuleInfo.getRuleAutoMode())
            && EcaAutoModeUtil.isSupportAutoMode()) {
            // 依据actionOptions顺位选择第一个动作执行，若不存在则不执行
            ClosedLoopRecordInfo recordInfo = EventContext.getRecord();
            if (Objects.isNull(recordInfo)) {
                return;
            }

            // Takes the name of the first entry in the rule's action options. A null or empty
            // list, or a null name, gives null, and the method stops with an error log.
            String firstAction = Optional.of(recordRuleInfo).map(ClosedLoopRecordRuleInfo::getActionOptions)
                .filter(CollectionUtils::isNotEmpty).map(actionInfos -> actionInfos.get(0)).map(ActionInfo::getName)
                .orElse(null);
            String recordId = recordInfo.getId();
            if (StringUtils.isEmpty(firstAction)) {
                LOGGER.error("<<ECA>> Auto process record:{} failed, ruleName:{}, first action name is empty!",
                    recordId, recordRuleInfo.getRuleName());
                return;
            }

            String ruleName = recordRuleInfo.getRuleName();
            LOGGER.warn("<<ECA>> Auto process record:{} start, ruleName:{}, action:{}.", recordId, ruleName,
                firstAction);
            // Feasibility runs first. If it throws, the exception propagates and execution is
            // skipped. Both calls pass no context and no parameters.
            closedLoopECAImpl.checkActionFeasibility(null, recordId, ruleName, firstAction, null);

            closedLoopECAImpl.executeAction(null, recordId, ruleName, firstAction, null);
        }
    }

    /**
     * Replaces the event's properties with its converted map plus pkgName, typeName and id,
     * overwriting any keys of the same name from the conversion.
     */
    private void preProcess(Event event) throws ServiceException {
        Map<String, Object> properties = EventConvertUtil.convertToMap(event);
        properties.put("pkgName", event.getPkgName());
        properties.put("typeName", event.getTypeName());
        properties.put("id", event.getId());
        event.setProperties(properties);
    }

    /**
     * Returns null when no event with this native ID is stored; doProcess treats that as not
     * found.
     */
    public ClosedLoopEventPo queryEvent(String nativeId) throws ServiceException {
        return eventDao.queryByNativeId(nativeId);
    }
    
    
    private void updateEvent(JsonNode event) throws ServiceException {
        // The native ID is read back from the converted JSON. A missing or blank value becomes
        // null and is passed to the lookup as is.
        String nativeId = Optional.ofNullable(event).map(ev -> ev.get("nativeId"))
            .map(JsonNode::asText).filter(text -> StringUtils.isNoneBlank(text))
            .orElse(null);
        ClosedLoopEventPo existedEvent = eventDao.queryByNativeId(nativeId);
        // A missing stored event is reported as a 404 bad request.
        if (Objects.isNull(existedEvent)) {
            throw new BadReqException("closedloop.eca.event_not_exist.error", 404, new String[] {});
        }
        LOGGER.warn("<<ECA>> Update event before: {}.", JsonUtil.toJson(existedEvent));
        String oldDetail = existedEvent.getEventDetails();
        // Stored details are parsed into a map that is handed to the converter with the new event.
        // Empty details start from an empty map.
        Map<String, Object> dbEventDetails = StringUtils.isNotEmpty(oldDetail)
                ? JsonUtil.fromJson(oldDetail, new TypeReference<Map<String, Object>>() {})
                : new HashMap<>();
        ClosedLoopEventPo eventPo = EventConvertUtil.convert(event, true, dbEventDetails);
        // A null conversion is logged and the update is skipped without an error.
        if (Objects.isNull(eventPo)) {
            LOGGER.error("<<ECA>> Event convert to po is null!");
            return;
        }
        // Keeps the stored row's ID and native ID, so the update targets the existing row.
        eventPo.setId(existedEvent.getId());
        eventPo.setNativeId(existedEvent.getNativeId());
        LOGGER.warn("<<ECA>> Update event to: {}.", JsonUtil.toJson(eventPo));
        eventDao.updateEvent(Collections.singletonList(eventPo));
    }
}
