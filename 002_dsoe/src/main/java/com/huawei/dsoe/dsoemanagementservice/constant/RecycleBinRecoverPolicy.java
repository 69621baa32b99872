package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 * 回收站中的订单恢复策略
 */
public interface RecycleBinRecoverPolicy {

    /**
     * 意图级恢复
     */
    String INTENT_RECOVER = "intent-recover";

    /**
     * 服务段级恢复
     */
    String COMPLETE_RECOVER = "complete-recover";

}
