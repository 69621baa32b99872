/*
 * Carries the data for updating a service's special index entry: a copied binary root id, a name,
 * and a list of field-and-value items. The list is final and only reachable through its getter, so
 * callers add items to the returned list rather than replacing it.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class ServiceSpecialIndexUpdatePo implements Serializable {
    private static final long serialVersionUID = -2373852911901069028L;

    private byte[] rootId;

    private String name;

    public ServiceSpecialIndexUpdatePo(){

    }

    public byte[] getRootId()
    {
        // Returns an empty array, not null, when no root id is stored.
        return rootId != null ? rootId.clone() : new byte[0];
    }

    public void setRootId(byte[] rootId)
    {
        if(rootId != null){
            this.rootId = rootId.clone();
        } else {
            this.rootId = null;
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    private final List<SpecialIndexFieldAndValuePo> fieldNameAndValueList = Lists.newArrayList();

    public List<SpecialIndexFieldAndValuePo> getFieldNameAndValueList() {
        return fieldNameAndValueList;
    }
}
