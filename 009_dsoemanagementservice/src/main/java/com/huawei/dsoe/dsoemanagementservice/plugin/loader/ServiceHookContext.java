package com.huawei.dsoe.dsoemanagementservice.plugin.loader;

import com.huawei.dsoe.plugincbb.servicehook.ServiceHook;

/**
 * serviceHookContext class
 */
public class ServiceHookContext {

    /**
     * Ties a hook bean to its plugin name and upgrade flag. Deduplication compares only this bean
     * via equals.
     */
    private ServiceHook serviceHook;

    private boolean upgradeExecAnnotation;

    private String hookPluginName;

    /**
     * Instantiates a new serviceHookContext.
     *
     * @param hookPluginName        the hookPluginName
     * @param serviceHook           the serviceHook
     * @param upgradeExecAnnotation the upgradeExecAnnotation
     */
    public ServiceHookContext(String hookPluginName, ServiceHook serviceHook, boolean upgradeExecAnnotation) {
        this.serviceHook = serviceHook;
        this.upgradeExecAnnotation = upgradeExecAnnotation;
        this.hookPluginName = hookPluginName;
    }

    /**
     * Getter method for property <tt>serviceHook</tt>.
     *
     * @return property value of serviceHook
     */
    public ServiceHook getServiceHook() {
        return serviceHook;
    }

    /**
     * Getter method for property <tt>upgradeExecAnnotation</tt>.
     *
     * @return property value of upgradeExecAnnotation
     */
    public boolean isUpgradeExecAnnotation() {
        return upgradeExecAnnotation;
    }

    /**
     * Getter method for property <tt>hookPluginName</tt>.
     *
     * @return property value of hookPluginName
     */
    public String getHookPluginName() {
        return hookPluginName;
    }

    /**
     * Setter method for property <tt>serviceHook</tt>.
     *
     * @param serviceHook value to be assigned to property serviceHook
     */
    public void setServiceHook(ServiceHook serviceHook) {
        this.serviceHook = serviceHook;
    }

    /**
     * Setter method for property <tt>upgradeExecAnnotation</tt>.
     *
     * @param upgradeExecAnnotation value to be assigned to property upgradeExecAnnotation
     */
    public void setUpgradeExecAnnotation(boolean upgradeExecAnnotation) {
        this.upgradeExecAnnotation = upgradeExecAnnotation;
    }

    /**
     * Setter method for property <tt>hookPluginName</tt>.
     *
     * @param hookPluginName value to be assigned to property hookPluginName
     */
    public void setHookPluginName(String hookPluginName) {
        this.hookPluginName = hookPluginName;
    }
}
