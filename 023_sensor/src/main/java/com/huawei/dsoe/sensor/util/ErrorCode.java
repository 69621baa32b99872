package com.huawei.dsoe.sensor.util;

import com.huawei.dsoe.cbb.exception.anno.ErrorInfoEn;
import com.huawei.dsoe.cbb.exception.anno.ErrorInfoZh;

/**
 * error code
 */
public interface ErrorCode {

    /**
     * 告警队列已超过最大值。
     */
    @ErrorInfoZh(
            desc = "未处理告警队列已超过最大值。",
            reason = "未处理告警队列已超过最大值。",
            detail = "未处理告警队列已超过最大值:{0}。",
            advice = "该问题处理复杂，请联系Acme工程师。"
    )
    @ErrorInfoEn(
            desc = "The number of unprocessed alarm queues has exceeded the maximum.",
            reason = "The number of unprocessed alarm queues has exceeded the maximum.",
            detail = "The number of unprocessed alarm queues has exceeded the maximum limit {0}.",
            advice = "Contact Acme engineers to rectify the fault."
    )
    String CLOSELOOP_SENSOR_CAPACITY_EXCEEDED = "closedloop.sensor.capacity.exceeded";
}
