package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Update record of the special index of one impl node, selected by its node unique id. Each field
 * name travels with its value in one pair.
 */
public class ImplSpecialIndexUpdatePo implements Serializable {
    private static final long serialVersionUID = -2373852911901069032L;

    // 节点唯一值
    private String nodeUniqueId;

    /**
     * Final with no setter, so fill it through the getter, which returns the live list.
     */
    private final List<SpecialIndexFieldAndValuePo> fieldNameAndValueList = Lists.newArrayList();

    public String getNodeUniqueId() {
        return nodeUniqueId;
    }

    public void setNodeUniqueId(String nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    public List<SpecialIndexFieldAndValuePo> getFieldNameAndValueList() {
        return fieldNameAndValueList;
    }
}
