/*
 * Groups a batch of inputs by type name, turns each group into eca events and FM records, and
 * sends both on. consume asks the subclass for a map from type name to package names, then calls
 * processByType once per entry on the same input list, and every call writes into one shared
 * ConsumerResult. For each type the order is preprocess, eca transform, FM transform, postprocess,
 * then sending events and records. Subclasses supply the map, both transformers and the logger,
 * and may override the two hooks. Failures do not stop the batch: they set the result status to -1
 * and add a detail.
 */
package com.huawei.dsoe.sensor.consumer.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.eca.handle.ClosedLoopEventHandler;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.dsoe.sensor.consumer.model.ConsumerResult;
import com.huawei.dsoe.sensor.proxy.fm.FmAlarmProxy;
import com.huawei.dsoe.sensor.proxy.fm.model.Record;
import com.huawei.dsoe.sensor.transformation.api.Transformer;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;

/**
 * <p>类功能描述: 插翼消息处理消费者父类</p>
 *
 * T代表输入类型.
 *
 * 前置组件: QueueMessage对象或采集组件数据包对象（如AlarmStartSendAlarmDataType）
 * 后置组件：eca事件或fm告警
 *
 */
public abstract class DraftingConsumer<T> implements Consumer<T> {
    /**
     * Injected by the container; processEcaEvents hands all events built for one type to it in a
     * single call.
     */
    @Resource
    private ClosedLoopEventHandler closedLoopEventHandler;

    /**
     * <p>方法功能描述: 消费一组数据</p>
     *
     * @param inputs inputs
     * @return ConsumerResult
     */
    @Override
    public ConsumerResult<T> consume(List<T> inputs) {
        // Each key is a type name and each value lists the packages it is transformed under; an
        // empty map returns a fresh result that no type has touched.
        Map<String, List<String>> typeToPackagesMap = getTypeToPackagesMap(inputs);
        ConsumerResult<T> result = new ConsumerResult<>();
        // Types are handled one after another on the caller's thread, so a -1 status set while
        // handling one type stays in the result for the types after it.
        typeToPackagesMap
            .forEach((typeName, packages) -> processByType(inputs, typeName, packages, result));
        return result;
    }

    /**
     * <p>方法功能描述: 根据输入的数据，返回消费的类型</p>
     *
     * @param inputs input
     * @return 类型名到包名列表的映射
     */
    protected abstract Map<String, List<String>> getTypeToPackagesMap(List<T> inputs);

    /**
     * Returning null skips event transformation for every type, because transToEvents then gives
     * an empty list.
     */
    protected abstract Transformer<T, List<Event>> getEcaTransformer();

    /**
     * Returning null skips FM record creation in the same way.
     */
    protected abstract Transformer<T, List<Record>> getFmTransformer();

    protected abstract Logger log();

    /**
     * <p>方法功能描述: 按照实例类型，进行具体的预处理</p>
     *
     * @param inputs input
     * @param typeName type
     * @param pkgNames packages
     * @return subInputs
     */
    protected List<T> preprocess(List<T> inputs, String typeName, List<String> pkgNames) {
        // By default every type sees the whole batch. An override can narrow it, and an empty or
        // null return makes processByType skip that type entirely.
        return inputs;
    }

    /**
     * <p>方法功能描述: 按照实例类型，进行具体的后处理</p>
     *
     * @param inputs input
     * @param typeName type
     * @param pkgNames packages
     */
    protected void postprocess(List<T> inputs, String typeName, List<String> pkgNames) {
        log().debug("postprocess do nothing by default.");
    }

    protected void processByType(List<T> inputs, String typeName, List<String> pkgNames,
                                 ConsumerResult<T> result) {
        log().info("Process start, typeName:{}.", typeName);
        List<T> dataList = preprocess(inputs, typeName, pkgNames);
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }

        log().warn("Transform start, typeName:{}, dataSize:{}.", typeName, dataList.size());
        // Both transforms run over the same dataList before anything is sent, so postprocess runs
        // after transformation but before events or records leave.
        List<Event> events =
            transToEvents(getEcaTransformer(), typeName, pkgNames, dataList, result);

        List<Record> srvAlarms =
            transToAlarms(getFmTransformer(), typeName, pkgNames, dataList, result);

        postprocess(dataList, typeName, pkgNames);

        log().warn("Process end, package size:{}.", pkgNames.size());
        // Events are handed on before records, so a failure sending records happens after the
        // events have already gone.
        processEcaEvents(events, result);
        processSrvAlarms(srvAlarms, result);
    }

    private List<Event> transToEvents(Transformer<T, List<Event>> transformer, String typeName,
                                     List<String> pkgNames, List<T> inputList,
                                     ConsumerResult<T> result) {
        // A null transformer or empty data gives an empty list, which processEcaEvents then skips.
        if (Objects.isNull(transformer) || CollectionUtils.isEmpty(inputList)) {
            return Collections.emptyList();
        }

        // The whole input list is transformed once per package and the outputs are joined. For
        // example, 3 inputs and 2 packages mean 6 transform calls, and one input can add events
        // under each package.
        return pkgNames.stream().map(
            pkgName -> transMessages(transformer, pkgName, typeName, inputList, result))
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    }

    private List<Record> transToAlarms(Transformer<T, List<Record>> transformer, String typeName,
                                       List<String> pkgNames,
                                       List<T> inputList, ConsumerResult<T> result) {
        if (Objects.isNull(transformer) || CollectionUtils.isEmpty(inputList)) {
            return Collections.emptyList();
        }

        return pkgNames.stream().map(
            pkgName -> transMessages(transformer, pkgName, typeName, inputList, result))
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    }

    /**
     * Generic over the output type so that both the event and the record transforms share one
     * loop.
     */
    private <R> List<R> transMessages(Transformer<T, List<R>> transformer,
                                      String pkgName, String typeName,
                                      List<T> inputList, ConsumerResult<T> result) {
        String transformerName = transformer.getClass().getSimpleName();
        log().warn("{} start, typeName:{}, pkgName:{}.",
            transformerName, typeName, pkgName);
        List<R> transEvents = new LinkedList<>();
        // Each input is transformed on its own. A ServiceException on one input sets status -1 and
        // records that input as the detail, but the loop goes on, so the other inputs still
        // produce output.
        for (T content : inputList) {
            try {
                List<R> transform = transformer.transform(pkgName, typeName, content);
                // Null or empty transform output is dropped.
                if (CollectionUtils.isNotEmpty(transform)) {
                    transEvents.addAll(transform);
                }
            } catch (ServiceException e) {
                log().error("transMessages exception.", e);
                result.setStatus(-1);
                result.addDetail("trans error", content);
            }
        }
        log().warn("{} end, result size:{}.", transformerName, transEvents.size());
        return transEvents;
    }

    private void processEcaEvents(List<Event> events, ConsumerResult<T> result) {
        if (CollectionUtils.isNotEmpty(events)) {
            log().warn("DraftingConsumer:processEcaEvents, current status:{}, events:{}.",
                result.getStatus(), JsonUtil.toJson(events));
            closedLoopEventHandler.process(events);
        }
    }

    private void processSrvAlarms(List<Record> srvAlarms, ConsumerResult<T> result) {
        if (CollectionUtils.isNotEmpty(srvAlarms)) {
            log().warn("DraftingConsumer:sendAlarms, current status:{}, srvAlarms:{}.",
                result.getStatus(), JsonUtil.toJson(srvAlarms));
            // Only ServiceException is caught here; the detail holds the exception message and no
            // input.
            try {
                FmAlarmProxy.instance().sendAlarmToFM(srvAlarms);
            } catch (ServiceException e) {
                log().error("sendSrvAlarmToFM exception.", e);
                result.setStatus(-1);
                result.addDetail(e.getMessage(), null);
            }
        }
    }
}
