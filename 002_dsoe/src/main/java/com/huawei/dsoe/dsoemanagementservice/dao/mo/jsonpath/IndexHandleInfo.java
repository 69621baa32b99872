/*
 * Bundles an index metadata value with the SetIndexFunction that applies it, so one object carries
 * both what to set and how to set it.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.model.SetIndexFunction;

public class IndexHandleInfo
{
    /**
     * 索引元数据值
     */
    private String indexMetadataValue;

    /**
     * 设置索引函数类实例
     */
    private SetIndexFunction modifyFunction;

    /**
     * Stores both arguments as given; neither is checked for null.
     */
    public IndexHandleInfo(String metadataValue, SetIndexFunction modifyFunc) {
        this.indexMetadataValue = metadataValue;
        this.modifyFunction = modifyFunc;
    }

    public String getIndexMetadataValue() {
        return indexMetadataValue;
    }

    public SetIndexFunction getModifyFunction() {
        return modifyFunction;
    }

    public void setIndexMetadataValue(String indexMetadataValue) {
        this.indexMetadataValue = indexMetadataValue;
    }

    public void setModifyFunction(SetIndexFunction modifyFunction) {
        this.modifyFunction = modifyFunction;
    }
}
