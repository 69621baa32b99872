/*
 * Takes JSON events posted over REST from a cache topic under a distributed lock and passes them
 * into the DraftingConsumer pipeline one event at a time. Before processing, each event's
 * serviceType is rewritten to the highest version the rule engine reports for the unversioned
 * name. The event's serviceType and eventType then select the package and the type for
 * processByType. Because consume does this per-event routing itself, the usual type-to-package
 * hook returns nothing.
 */
package com.huawei.dsoe.sensor.consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxyImpl;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.sensor.Sensor;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;
import com.huawei.dsoe.sensor.consumer.api.DraftingConsumer;
import com.huawei.dsoe.sensor.consumer.model.ConsumerResult;
import com.huawei.dsoe.sensor.proxy.cache.MsgQueueCacheProxy;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.transformation.api.Transformer;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * rest没有其它事件总线，送入ECA消费模块
 *
 */
@Service
public class RestEventConsumer extends DraftingConsumer<JsonNode> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestEventConsumer.class);

    @Resource
    private Transformer<JsonNode, List<Event>> restEventToEca;

    @Resource
    private Transformer<JsonNode, List<Record>> restEventToSrvFm;

    @Resource
    private RuleEngineProxyImpl ruleEngineProxy;

    @ClosedLoopLogger
    @Override
    public void loopConsume() {
        PessimisticLock lock = new PessimisticLock();
        try {
            // A zero wait means a busy lock makes this round a no-op, and the unlock in finally
            // runs either way. Both lock failures are only logged.
            if (lock.tryLock(Sensor.REST_EVENT_CONSUMER_DISTRIBUTED_LOCK, 0)) {
                MsgQueueCacheProxy cacheProxy = MsgQueueCacheProxy.instance();
                List<JsonNode> events = cacheProxy.poll(
                        Sensor.REST_EVENT_CACHE_TOPIC, JsonNode.class, Sensor.GET_SIZE_EVERY_TIME);
                if (CollectionUtils.isNotEmpty(events)) {
                    LOGGER.warn("RestEventConsumer:loopConsume start, event size:{}.", events.size());
                    this.consume(events);
                }
            }
        } catch (ServiceException exception) {
            LOGGER.warn("tryLock exception: ", exception);
        } finally {
            try {
                lock.unLock();
            } catch (ServiceException exception) {
                LOGGER.warn("unlock exception: ", exception);
            }
        }
    }

    /**
     * 接收REST接口事件
     * 如果对应的服务类型有多个，默认取最大版本
     * @param inputs REST事件列表
     * @return 消费结果
     */
    @Override
    public ConsumerResult<JsonNode> consume(List<JsonNode> inputs) {
        ConsumerResult<JsonNode> result = new ConsumerResult<>();
        // All events share one ConsumerResult, so the returned result covers the whole batch.
        for (JsonNode input : inputs) {
            JsonNode event = updateEventMaxPkgName(input);
            // getProperty returns null when the field is missing or blank. In that case the
            // package list holds a single null entry and the event type may be null.
            final List<String> pkgNames = Collections.singletonList(getProperty(event, Sensor.SERVICE_TYPE));
            final String eventTypeName = getProperty(event, Sensor.EVENT_TYPE);
            // The singleton list carries the event as it was polled, while the package name comes
            // from the possibly updated copy.
            this.processByType(Collections.singletonList(input), eventTypeName, pkgNames, result);
        }
        return result;
    }

    @Override
    protected Map<String, List<String>> getTypeToPackagesMap(List<JsonNode> inputs) {
        // Routing is done per event inside consume, so this hook supplies no mapping.
        return Collections.emptyMap();
    }

    /**
     * 将事件中的无版本服务类型更新为最大版本服务类型
     * @param event REST事件
     * @return 更新后的事件，无法更新时返回原事件
     */
    private JsonNode updateEventMaxPkgName(JsonNode event) {
        // Only JSON objects can have a field replaced. Arrays and scalar nodes come back as they
        // were, with a warning.
        if (!(event instanceof ObjectNode)) {
            LOGGER.warn("RestEventConsumer, event:{} is not map structure.", event);
            return event;
        }
        Optional<String> pkgNameOnly = getEventPkgWithOutVersion(event);
        if (!pkgNameOnly.isPresent()) {
            LOGGER.error("RestEventConsumer, event:{} has not {}.", event, Sensor.SERVICE_TYPE);
            return event;
        }
        // Asks the rule engine for the highest versioned package matching the unversioned name. An
        // empty answer leaves the event untouched.
        String maxVer = ruleEngineProxy.getPkgPlusMaxVer(pkgNameOnly.get(), false);
        LOGGER.warn("RestEventConsumer, get package:{} max version is {}!", pkgNameOnly.get(), maxVer);
        if (StringUtils.isNotEmpty(maxVer)) {
            // The serviceType field is overwritten on the node returned by CastUtil.castModel, and
            // that node is what goes back to consume.
            ObjectNode eventMap = (ObjectNode) CastUtil.castModel(event);
            eventMap.put(Sensor.SERVICE_TYPE, maxVer);
            return eventMap;
        }
        return event;
    }

    private Optional<String> getEventPkgWithOutVersion(JsonNode input) {
        // Reduces the serviceType text to what PkgNameVer.separateType returns. An empty result
        // counts as absent, and the event is then left unchanged.
        return Optional.ofNullable(input)
                .map(item -> item.get(Sensor.SERVICE_TYPE))
                .map(JsonNode::asText)
                .map(PkgNameVer::separateType)
                .filter(StringUtils::isNotEmpty);
    }

    private String getProperty(JsonNode input, String name) {
        // Returns the field's text, or null when the input, the field or a non-blank value is
        // missing.
        return Optional.ofNullable(input)
                .map(item -> item.get(name))
                .map(JsonNode::asText)
                .filter(StringUtils::isNoneBlank)
                .orElse(null);
    }

    @Override
    protected Transformer<JsonNode, List<Event>> getEcaTransformer() {
        return restEventToEca;
    }

    @Override
    protected Transformer<JsonNode, List<Record>> getFmTransformer() {
        return restEventToSrvFm;
    }

    @Override
    protected Logger log() {
        return LOGGER;
    }
}
