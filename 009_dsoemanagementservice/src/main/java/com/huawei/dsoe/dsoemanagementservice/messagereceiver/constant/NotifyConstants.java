/*
 * Holds string keys for change notification, including the recovery-policy metadata key.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.constant;

/**
 * notify constants
 *
 */
public interface NotifyConstants {
    String LOG_KEY = "message";

    String RECOVER_POLICY_KEY = "autoRecoverType";
}
