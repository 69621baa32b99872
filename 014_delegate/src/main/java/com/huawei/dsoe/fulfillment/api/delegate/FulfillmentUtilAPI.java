package com.huawei.dsoe.fulfillment.api.delegate;

import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.Map;

/**
 * Fulfillment utility interface declaring one Map merge guided by a schema node.
 */
public interface FulfillmentUtilAPI {

    /**
     * 合并两个Map
     * 
     * @param sourceMap 源Map
     * @param destMap 目标Map
     * @param sn 模式节点
     * @param entryWise 是否按条目合并
     */
    public void mergeMap(Map<String, Object> sourceMap, Map<String, Object> destMap, SchemaNode sn,
                         boolean entryWise);
}
