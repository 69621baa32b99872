package com.huawei.dsoe.dsoemanagementservice.plugin;

/**
 * Lists the hook points at which a service plugin can run.
 */
public enum PluginFunctionType {
    PRE_REQUEST,

    PRE_REQUEST_V2,

    PRE_CUDSERVICE,

    PRE_CUDMEMBERSERVICE,

    POST_SERVICE,

    PRE_UPGRADE,

    POST_REQUEST
}
