/*
 * Run states of a request, with rollback counterparts for running, finished and error-stopped.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

public enum RequestRunningState {
    NOTEXIST,
    FINISHED,
    RUNNING,
    ERRORSTOPPED,
    ROLLBACKFINISHED,
    ROLLBACKRUNNING,
    ROLLBACKERRORSTOPPED
}
