/*
 * Stand-in for the outside framework enum com.huawei.netmatrix.unicbb.nonblockservice.service.ServiceStatus, written
 * from its callers in this project. The run state of a background service.
 */
package com.huawei.netmatrix.unicbb.nonblockservice.service;

public enum ServiceStatus {
    STARTED,
    STOPPED
}
