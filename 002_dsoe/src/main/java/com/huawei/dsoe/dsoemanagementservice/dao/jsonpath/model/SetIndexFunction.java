/*
 * Functional contract that handleMetadataIndex calls on each JSON path entry to set its index
 * settings from the node type, special index config and table name.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model;

import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSpecialIndexConfig;

/**
 * Template Json索引更新函数式接口
 *
 */
@FunctionalInterface
public interface SetIndexFunction {

    JsonPathInfo apply(JsonPathInfo jsonPathInfo, String nodeTypeCurrent, ModelSpecialIndexConfig specialIndexConfig, String specialIndexTable);
}
