/*
 * Holds what ReferPolicy captures from a node before turning it into a refer node: the reference
 * role and key, plus the node's original package, type and properties. ReferDrafter matches
 * providers on role and key. When none exists, it drafts the original type from the rest, then
 * replaces this object with a plain map.
 */
package com.huawei.dsoe.refer;

import java.util.Map;

public class ReferNodeTemp {
    private Object referKey;
    private String referRole;
    private String packageName;
    private String type;
    private Map<String, Object> properties;
   
    public Object getReferKey() {
        return referKey;
    }
    public String getReferRole() {
        return referRole;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getType() {
        return type;
    }
    public Map<String, Object> getProperties() {
        return properties;
    }
    
    public void setReferKey(Object referKey) {
        this.referKey = referKey;
    }
    public void setReferRole(String referRole) {
        this.referRole = referRole;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

}
