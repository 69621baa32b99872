/*
 * Takes FM alarm records from a shared cache topic and feeds them into the DraftingConsumer
 * pipeline. One batch is processed only while a distributed lock is held. The class supplies the
 * base class's hooks: the alarm-ID-to-package mapping, per-alarm filtering, and the ECA and FM
 * transformers. getTypeToPackagesMap works from the packages listed in the FM subscription files,
 * and preprocess narrows the batch to one alarm ID at a time.
 */
package com.huawei.dsoe.sensor.consumer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.handle.processor.RuleEngineProxyImpl;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.sensor.Sensor;
import com.huawei.dsoe.sensor.aop.ClosedLoopLogger;
import com.huawei.dsoe.sensor.consumer.api.DraftingConsumer;
import com.huawei.dsoe.sensor.proxy.cache.MsgQueueCacheProxy;
import com.huawei.dsoe.sensor.proxy.fm.FmRegFileLoader;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.transformation.api.Transformer;
import com.huawei.netmatrix.unicbb.distributedlock.PessimisticLock;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * FM事件转化后，送入ECA消费模块
 *
 */
@Service
public class FmAlarmConsumer extends DraftingConsumer<Record> {
    private static final Logger LOGGER = LoggerFactory.getLogger(FmAlarmConsumer.class);

    @Resource
    private Transformer<Record, List<Event>> fmAlarmToEca;

    @Resource
    private Transformer<Record, List<Record>> resAlarmToSrvFm;

    @Resource
    private RuleEngineProxyImpl ruleEngineProxy;

    @ClosedLoopLogger
    @Override
    public void loopConsume() {
        PessimisticLock lock = new PessimisticLock();
        try {
            // With a wait time of 0 the attempt returns at once, so when another holder has the
            // lock this round simply does nothing.
            if (lock.tryLock(Sensor.ALARM_CONSUMER_DISTRIBUTED_LOCK, 0)) {
                MsgQueueCacheProxy cacheProxy = MsgQueueCacheProxy.instance();
                // Fetches at most GET_SIZE_EVERY_TIME (100) records per round.
                List<Record> records = cacheProxy.poll(
                        Sensor.ALARM_CACHE_TOPIC, Record.class, Sensor.GET_SIZE_EVERY_TIME);
                if (CollectionUtils.isNotEmpty(records)) {
                    LOGGER.warn("FmAlarmConsumer, loopConsume start, record size:{}.", records.size());
                    super.consume(records);
                }
            }
        } catch (ServiceException exception) {
            LOGGER.warn("tryLock exception: ", exception);
        } finally {
            try {
                // Runs whether or not the lock was acquired. Lock and unlock failures are only
                // logged, so loopConsume never throws ServiceException.
                lock.unLock();
            } catch (ServiceException exception) {
                LOGGER.warn("unlock exception: ", exception);
            }
        }
    }

    /**
     * 获取FM订阅文件中所有的配置项
     * 不匹配则返回空Map
     * @param inputs 告警记录
     * @return 告警ID到包名列表的映射
     */
    @Override
    protected Map<String, List<String>> getTypeToPackagesMap(List<Record> inputs) {
        List<String> pkgNames = FmRegFileLoader.instance().getAllFmPackageNames();
        // The versioned list is only checked for emptiness here. If no package has a known maximum
        // version, no alarm gets any package.
        List<String> pkgPlusMaxVerList = ruleEngineProxy.getPkgPlusMaxVerList(pkgNames, false);
        if (CollectionUtils.isEmpty(pkgPlusMaxVerList)) {
            LOGGER.warn("FmAlarmConsumer:getTypeToPackagesMap, pkgPlusMaxVerList is empty.");
            return Collections.emptyMap();
        }
        // Every distinct alarm ID maps to the same full list of unversioned package names. For
        // example, alarm IDs A, A, B with packages [p1, p2] give {A: [p1, p2], B: [p1, p2]}.
        // distinct keeps toMap from hitting a duplicate key.
        return inputs.stream()
                .filter(Objects::nonNull)
                .map(Record::getAlarmId)
                .distinct()
                .collect(Collectors.toMap(alarmId -> alarmId, alarmId -> pkgNames));
    }

    @Override
    protected List<Record> preprocess(List<Record> inputs, String typeName, List<String> pkgNames) {
        // Keeps only the records whose alarm ID equals typeName, so records with a null alarm ID
        // never pass.
        return inputs.stream()
                .filter(record -> record != null && typeName.equals(record.getAlarmId()))
                .collect(Collectors.toList());
    }

    @Override
    protected Transformer<Record, List<Event>> getEcaTransformer() {
        return fmAlarmToEca;
    }

    @Override
    protected Transformer<Record, List<Record>> getFmTransformer() {
        return resAlarmToSrvFm;
    }

    @Override
    protected Logger log() {
        return LOGGER;
    }
}
