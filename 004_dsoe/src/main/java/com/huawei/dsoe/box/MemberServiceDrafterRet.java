/*
 * Holds the outcome of drafting one member service: its nickname, primary key, package, type and
 * inputs, the implementation produced, the implementation ID held before modification, and error
 * messages keyed by node ID. Apart from getId and reportError, the members are plain getters and
 * setters with no checks, so any field may be null until it is set.
 */
package com.huawei.dsoe.box;

import com.huawei.dsoe.implementation.ServiceImplementation;

import java.util.HashMap;
import java.util.Map;

public final class MemberServiceDrafterRet
{
    private String nickName;
    private Object primaryKey;
    private String packageName;
    private String type;
    private Map<String, Object> inputs;
    private String implIdBeforeModify;
    private ServiceImplementation impl;
    private Map<String, Object> errors;
    
    /**
     * The ID comes from the implementation's root node, so it is null until a non-null
     * implementation has been set.
     */
    public String getId()
    {
        return impl != null ? impl.getRootNode() : null;
    }
    
    /**
     * The map is created on the first report, so getErrors returns null while nothing has been
     * reported, unless setErrors supplied a map. A second message for the same node ID replaces
     * the first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void reportError(String nodeId, String msg)
    {
        if (errors == null)
        {
            errors = new HashMap();
        }
        errors.put(nodeId, msg);
    }
    
    public String getNickName()
    {
        return nickName;
    }
    
    public Object getPrimaryKey()
    {
        return primaryKey;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public String getType()
    {
        return type;
    }
    
    public Map<String, Object> getInputs()
    {
        return inputs;
    }
    
    public String getImplIdBeforeModify()
    {
        return implIdBeforeModify;
    }
    
    public ServiceImplementation getImpl()
    {
        return impl;
    }
    
    public Map<String, Object> getErrors()
    {
        return errors;
    }
    
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    public void setPrimaryKey(Object primaryKey)
    {
        this.primaryKey = primaryKey;
    }
    
    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public void setInputs(Map<String, Object> inputs)
    {
        this.inputs = inputs;
    }
    
    public void setImplIdBeforeModify(String implIdBeforeModify)
    {
        this.implIdBeforeModify = implIdBeforeModify;
    }
    
    public void setImpl(ServiceImplementation impl)
    {
        this.impl = impl;
    }
    
    public void setErrors(Map<String, Object> errors)
    {
        this.errors = errors;
    }
    
}
