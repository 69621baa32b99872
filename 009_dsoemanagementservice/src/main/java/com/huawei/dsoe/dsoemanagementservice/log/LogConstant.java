/*
 * Declares the thread-context key name used to tag log lines with their module.
 */
package com.huawei.dsoe.dsoemanagementservice.log;

public interface LogConstant {

    String ROUTINGKEY = "ROUTINGKEY";
}
