/*
 * Mutable pair naming one special-index field and its index type; both are plain strings that may
 * be null, with no validation.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

public class SpecialIndexFieldPo implements Serializable
{
    private static final long serialVersionUID = -2373852911901069029L;

    private String fieldName;

    /**
     * Free-form string; nothing here checks it against a fixed set of values.
     */
    private String fieldIndexType;

    public SpecialIndexFieldPo(){

    }
    public String getFieldName()
    {
        return fieldName;
    }

    public String getFieldIndexType()
    {
        return fieldIndexType;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public void setFieldIndexType(String fieldIndexType)
    {
        this.fieldIndexType = fieldIndexType;
    }

}
