package com.huawei.dsoe.sensor.consumer.api;

import com.huawei.dsoe.sensor.consumer.model.ConsumerResult;

import java.util.List;

/**
 * <p>类功能描述: 消费者接口</p>
 * 泛型T : 指业务对象,将从KAFKA接收到的消息或采集组件接收到的数据，转化为业务对象（如ISAMAlarmBO）
 * 前置组件: QueueMessage对象或采集组件数据包对象（如AlarmStartSendAlarmDataType）
 *
 */
public interface Consumer<T> {
    /**
     * <p>方法功能描述: 循环处理</p>
     */
    void loopConsume();

    /**
     * <p>方法功能描述: 消费Kafka或采集组件消息</p>
     *
     * @param inputs inputs
     * @return ConsumerResult
     */
    ConsumerResult<T> consume(List<T> inputs);
}
