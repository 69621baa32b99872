/*
 * Consumes RHM messages topic by topic through the DraftingConsumer pipeline, with no events
 * handed in up front. getTypeToPackagesMap builds a map from each subscribed topic to the
 * highest-versioned packages configured for it. preprocess ignores its inputs and pulls that
 * topic's messages from the RHM proxy under the DSOEClosedLoop group. No distributed lock is taken
 * here, and a failed pull only empties that one topic's batch.
 */
package com.huawei.dsoe.sensor.consumer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxyImpl;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.sensor.Sensor;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;
import com.huawei.dsoe.sensor.consumer.api.DraftingConsumer;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.proxy.rhm.RhmEventProxyImpl;
import com.huawei.dsoe.sensor.proxy.rhm.RhmRegFileLoader;
import com.huawei.dsoe.sensor.proxy.rhm.model.ConsumeContent;
import com.huawei.dsoe.sensor.proxy.rhm.model.TopicWithPkg;
import com.huawei.dsoe.sensor.transformation.api.Transformer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 新建RHM事件消费者
 * 支持RHM事件消费，送入ECA消费模块
 *
 */
@Service
public class RhmEventConsumer extends DraftingConsumer<ConsumeContent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RhmEventConsumer.class);

    @Resource
    private Transformer<ConsumeContent, List<Event>> rhmEventToEca;

    @Resource
    private Transformer<ConsumeContent, List<Record>> rhmEventToSrvFm;

    @Resource
    private RuleEngineProxyImpl ruleEngineProxy;

    @Resource
    private RhmEventProxyImpl rhmEventProxyImpl;

    @ClosedLoopLogger
    @Override
    public void loopConsume() {
        // The empty list is deliberate, because the messages are fetched per topic in preprocess
        // rather than passed in.
        super.consume(Collections.emptyList());
    }

    @Override
    protected Map<String, List<String>> getTypeToPackagesMap(List<ConsumeContent> inputs) {
        return getTopicToPkgNames();
    }

    @Override
    protected Transformer<ConsumeContent, List<Event>> getEcaTransformer() {
        return rhmEventToEca;
    }

    @Override
    protected Transformer<ConsumeContent, List<Record>> getFmTransformer() {
        return rhmEventToSrvFm;
    }

    @Override
    protected List<ConsumeContent> preprocess(List<ConsumeContent> inputs, String typeName, List<String> pkgNames) {
        // typeName is an RHM topic from getTopicToPkgNames, so each call yields that topic's fresh
        // messages.
        return this.getRhmContents(typeName);
    }

    @Override
    protected Logger log() {
        return LOGGER;
    }

    /**
     * 获取RHM订阅文件中配置的所有TOPIC和服务类型
     * 不匹配则返回空MAP
     * @return TOPIC到最大版本服务类型列表的映射
     */
    private Map<String, List<String>> getTopicToPkgNames() {
        List<TopicWithPkg> topics = RhmRegFileLoader.instance().getAllTopics();
        // Groups subscription entries by topic and replaces each topic's package list with the
        // rule engine's max-version list. For example, (t1, p1), (t1, p2), (t2, p3) give {t1:
        // maxVer([p1, p2]), t2: maxVer([p3])}. Null entries are dropped first.
        return topics.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(TopicWithPkg::getTopic,
                        Collectors.collectingAndThen(Collectors.mapping(TopicWithPkg::getPkg, Collectors.toList()),
                                pkgs -> ruleEngineProxy.getPkgPlusMaxVerList(pkgs, false))));
    }

    private List<ConsumeContent> getRhmContents(String topic) {
        try {
            // A ServiceException is logged and becomes an empty list, so one failing topic does
            // not stop the others.
            return rhmEventProxyImpl.consumeMessage(Sensor.RHM_GROUP_NAME, topic);
        } catch (ServiceException e) {
            LOGGER.error("GetRhmContents exception.", e);
            return Collections.emptyList();
        }
    }
}
