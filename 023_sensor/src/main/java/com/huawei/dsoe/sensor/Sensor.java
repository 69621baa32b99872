package com.huawei.dsoe.sensor;

import com.huawei.netmatrix.unicbb.util.system.SysEnvironment;

/**
 * Sensor 接口
 *
 */
public interface Sensor {

    /**
     * 事件缓存容量最大值
     */
    long EVENT_CACHE_CAPACITY_MAX = 30000L;

    /**
     * 每次取数据的数量最大值
     */
    long GET_SIZE_EVERY_TIME = 100;

    /**
     * RHM 订阅配置文件目录
     */
    String RHM_TOPIC_FOLDER = "mq/subscribe";

    /**
     * 闭环用户组名称
     */
    String RHM_GROUP_NAME = "DSOEClosedLoop";

    /**
     * RHM EVENT TOPIC列表
     */
    String RHM_EVENT_TOPICS = "DSOEClosedLoop:rhmTopics";

    /**
     * FM 配置文件目录
     */
    String ALARM_REASONS_FOLDER = "fm/alarm-reasons/"
            + SysEnvironment.getLocale().toString();

    /**
     * FM 订阅文件目录
     */
    String ALARM_SUBSCRIBE_FOLDER = "fm/subscribe";

    /**
     *  FM包名缓存
     */
    String FM_SUBSCRIBE_PKG = "DSOEClosedLoop:fmSubscribePkg";

    /**
     * FM告警缓存TOPIC
     */
    String ALARM_CACHE_TOPIC = "DSOEClosedLoop:fmAlarmCache";

    /**
     * FM告警分布式锁
     */
    String ALARM_CONSUMER_DISTRIBUTED_LOCK = "DSOEClosedLoop:alarmConsumerLock";

    /**
     * 接收REST事件缓存TOPIC
     */
    String REST_EVENT_CACHE_TOPIC = "DSOEClosedLoop:restEventCache";

    /**
     * 接收REST事件分布式锁
     */
    String REST_EVENT_CONSUMER_DISTRIBUTED_LOCK = "DSOEClosedLoop:restEventConsumerLock";

    /**
     * RHM事件的分布式锁
     */
    String RHM_CONSUMER_DISTRIBUTED_LOCK = "DSOEClosedLoop:rhmConsumerLock";

    /**
     * 配置文件中，订阅事件的所属服务类型
     */
    String SERVICE_TYPE = "serviceType";

    /**
     * 配置文件中，订阅事件的事件类型
     */
    String EVENT_TYPE = "eventType";

    /**
     * RHM事件内容字段
     */
    String RHM_BODY = "body";

    /**
     * 规则匹配最大值
     */
    String MATCH_RULE_MAX_NUM = "matchRuleMaxNum";
}
