/*
 * Immutable pair of the source node id and the attribute name taken from a get_attribute
 * reference. toString joins them with a colon, e.g. ("vm1","ip") gives "vm1:ip".
 */
package com.huawei.dsoe.plan.model;

/**
 * get_attribute函数引用数据封装
 *
 */

public class GetAttrFuncNode {

    private final String srcNodeId;

    private final String srcAttrName;

    @Override
    public String toString() {
        return srcNodeId + ':' + srcAttrName;
    }

    public GetAttrFuncNode(String srcNodeId, String srcAttrName) {
        this.srcNodeId = srcNodeId;
        this.srcAttrName = srcAttrName;
    }

    public String getSrcNodeId() {
        return srcNodeId;
    }

    public String getSrcAttrName() {
        return srcAttrName;
    }
}
