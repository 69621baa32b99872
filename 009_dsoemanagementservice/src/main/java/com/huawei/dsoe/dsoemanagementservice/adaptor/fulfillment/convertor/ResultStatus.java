package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.convertor;

/**
 * 子服务或者节点的执行状态
 */
public enum ResultStatus { FAILED, SUCCEED, NON_EXECUTE }
