/*
 * Pairs a JsonPath expression with a byte flag that says whether the matched attribute is indexed,
 * plus the field name used for a special index.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

public class ImplIntentIndexJsonPath
{
    /**
     * JsonPath表达式
     */
    private String jsonPath;

    /**
     * 属性是否已索引
     */
    private byte indexedType = IsIndexed.NOTINDEXED.getValue();

    /**
     * 特殊索引字段名称
     */
    private String specialIndexFieldName;

    public String getJsonPath() {
        return jsonPath;
    }

    /**
     * Returns IsIndexed.NOTINDEXED's value unless setIndexedType has changed it.
     */
    public byte getIndexedType() {
        return indexedType;
    }

    public String getSpecialIndexFieldName() {
        return specialIndexFieldName;
    }

    public void setJsonPath(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void setIndexedType(byte indexedType) {
        this.indexedType = indexedType;
    }

    public void setSpecialIndexFieldName(String specialIndexFieldName) {
        this.specialIndexFieldName = specialIndexFieldName;
    }
}
