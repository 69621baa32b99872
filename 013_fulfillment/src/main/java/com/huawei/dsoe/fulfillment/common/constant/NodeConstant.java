/*
 * String names for node-level fields, kept as constants; RESPONSE_CODE shares its value with
 * FreeMarkerConstant.RESPONSE_CODE.
 */
package com.huawei.dsoe.fulfillment.common.constant;

public interface NodeConstant {

    String PROPERTIES = "properties";
    String ATTRIBUTES = "attributes";
    String ERROR_INFO ="errorInfo";
    String ACTION_STATE = "actionState";
    String ACTION_TYPE = "actionType";
    String STATUS = "status";
    String ACTION_DESCRIPTION = "actionDescription";
    String NODES = "nodes";
    String NODEINFOS = "nodeInfos";
    String PERSIST_MODE = "persistMode";
    String UPDATE_TIME = "updateTime";
    String RESPONSE_CODE = "responseCode";
}
