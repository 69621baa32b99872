/*
 * Bundles a resource package's contents into five maps, each set through a setter: action
 * descriptions, action implementations keyed by object type and then operation name, error-code
 * properties, byte arrays keyed by name, and notification templates keyed on two levels.
 * getActionImpl is the one method with logic, walking the two-level implementation map.
 */
package com.huawei.dsoe.respkg.model;

import java.util.Map;
import java.util.Properties;

public class ResourcePkg {
    private Map<String, ActionDesc> resDesc;
    
    private Map<String, Map<String, ActionImpl>> resTemplate;
    
    private Map<String, Properties> errorCode;
    
    private Map<String, byte[]> classFile;
    
    private Map<String, Map<String, NotifyTemplate>> notifyFile;
    
    public ResourcePkg() {
    }
    
    /**
     * Returns null rather than throwing when the map was never set, when objectType has no inner
     * map, or when operName is absent from it; an unknown object type stops at the first lookup.
     */
    public ActionImpl getActionImpl(String objectType, String operName) {
        if (resTemplate == null) {
            return null;
        }
        Map<String, ActionImpl> map = resTemplate.get(objectType);
        if (map == null) {
            return null;
        }
        return map.get(operName);
    }
    
    public Map<String, ActionDesc> getResDesc() {
        return resDesc;
    }
    
    public Map<String, Map<String, ActionImpl>> getResTemplate() {
        return resTemplate;
    }
    
    public Map<String, Properties> getErrorCode() {
        return errorCode;
    }
    
    public Map<String, byte[]> getClassFile() {
        return classFile;
    }
    
    public Map<String, Map<String, NotifyTemplate>> getNotifyFile() {
        return notifyFile;
    }
    
    public void setResDesc(Map<String, ActionDesc> resDesc) {
        this.resDesc = resDesc;
    }
    
    public void setResTemplate(Map<String, Map<String, ActionImpl>> resTemplate) {
        this.resTemplate = resTemplate;
    }
    
    public void setErrorCode(Map<String, Properties> errorCode) {
        this.errorCode = errorCode;
    }
    
    public void setClassFile(Map<String, byte[]> classFile) {
        this.classFile = classFile;
    }
    
    public void setNotifyFile(Map<String, Map<String, NotifyTemplate>> notifyFile) {
        this.notifyFile = notifyFile;
    }
    
}
