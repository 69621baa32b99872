package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 * 订单回退策略，从哪里恢复
 *
 */
public interface RollbackPolicy {

    /**
     * 意图级回退
     */
    String INTENT_ROLLBACK = "intent-rollback";

    /**
     * 服务段级回退
     */
    String COMPLETE_ROLLBACK = "complete-rollback";
}
