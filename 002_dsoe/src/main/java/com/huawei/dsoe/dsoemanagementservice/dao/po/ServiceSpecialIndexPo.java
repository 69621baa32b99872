/*
 * Holds one row of a service's special index: two binary ids, a name, two provisioning state
 * bytes, a list of field names and a list of values. The byte-array ids are copied on every set
 * and get, so callers never share arrays with the instance. The two lists are stored and returned
 * by reference, so callers can fill them in place; nothing here keeps their lengths in step.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * ServiceSpecialIndexPo: 业务特殊索引表实体类
 */

public class ServiceSpecialIndexPo implements Serializable
{
    private static final long serialVersionUID = -2373852911901069028L;

    private byte[] rootId;

    private byte[] implId;

    private String name;

    private byte intentProvisonState;

    private byte provisonState;

    /**
     * Starts as an empty mutable list, so the getter returns a non-null list unless a setter has
     * passed null.
     */
    private List<String> fieldNameList = Lists.newArrayList();

    private List<Object> valueList = Lists.newArrayList();

    public ServiceSpecialIndexPo(){

    }

    public byte[] getRootId()
    {
        // Returns a copy so callers cannot change the stored id; if the id was never set or was
        // set to null, a new empty array comes back instead of null.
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

    public byte[] getImplId() {
        return implId != null ? implId.clone() : new byte[0];
    }

    public void setImplId(byte[] implId) {
        if(implId != null){
            this.implId = implId.clone();
        } else {
            this.implId = null;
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

    public byte getIntentProvisonState()
    {
        return intentProvisonState;
    }

    public void setIntentProvisonState(byte intentProvisonState)
    {
        this.intentProvisonState = intentProvisonState;
    }

    public byte getProvisonState()
    {
        return provisonState;
    }

    public void setProvisonState(byte provisonState)
    {
        this.provisonState = provisonState;
    }

    public List<String> getFieldNameList() {
        return fieldNameList;
    }

    public void setFieldNameList(List<String> fieldNameList) {
        this.fieldNameList = fieldNameList;
    }

    public List<Object> getValueList() {
        return valueList;
    }

    public void setValueList(List<Object> valueList) {
        this.valueList = valueList;
    }
}
