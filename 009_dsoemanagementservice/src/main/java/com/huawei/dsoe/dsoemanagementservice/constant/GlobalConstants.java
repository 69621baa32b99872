package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 * global constants like keys.
 */
public interface GlobalConstants {

    /**
     * comparePolicy
     */
    String COMPARE_POLICY = "comparePolicy";

    /**
     * ignore
     */
    String CMP_POLICY_IGNORE = "ignore";

    /**
     * recoveryPolicy
     */
    String RECOVERY_POLICY = "recoveryPolicy";

    /**
     * refreshPolicy
     */
    String REFRESH_POLICY = "refreshPolicy";

    /**
     * notifyTime
     */
    String UPDATE_TIME = "notifyTime";

    /**
     * directUpdateTime
     */
    String D_UPDATE_TIME = "directUpdateTime";

    /**
     * mark field of consistency state.
     */
    String CONSISTENT_STATE_FIELD = "consistentState";

    /**
     * sharedReferences topic
     */
    String SHARED_REF_TOPIC = "dsoe_shared_reference_notification";

    /**
     * patch-operation key.
     */
    String PATCH_OPERA_KEY = "patchOperation";

    /**
     * delete patch-operation.
     */
    String OPERA_DELETE = "op-delete";

    /**
     * nodes.
     */
    String NODES_FIELD = "nodes";

    /**
     * HTTP_CONTEXT
     */
    String HTTP_CONTEXT = "HTTP_CONTEXT";
}
