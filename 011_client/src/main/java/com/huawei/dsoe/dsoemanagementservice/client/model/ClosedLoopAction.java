package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClosedLoopAction   {

    /**
     * Null until set.
     */
    @JsonProperty("pkg")
    private String pkg = null;

    /**
     * Defaults to 999 only when the key is absent. A JSON null gives null, so unboxing
     * getPriority() can throw NullPointerException.
     */
    @JsonProperty("priority")
    private Integer priority = 999;

    @JsonProperty("name")
    private String name = null;

    @JsonProperty("alias")
    private String alias = null;

    @JsonProperty("description")
    private String description = null;

    /**
     * Free-form JSON kept unparsed. It is null when absent.
     */
    @JsonProperty("extendDesc")
    private JsonNode extendDesc = null;

    /**
     * Plain text. No set of allowed values is enforced here.
     */
    @JsonProperty("feasibility")
    private String feasibility = null;

    /**
     * The capability flags are boxed Booleans that stay null until set. Null is neither true nor
     * false, so test them with Boolean.TRUE.equals(...) rather than unboxing.
     */
    @JsonProperty("canEvaluated")
    private Boolean canEvaluated = null;

    @JsonProperty("canExecuted")
    private Boolean canExecuted = null;

    @JsonProperty("canRolledBack")
    private Boolean canRolledBack = null;

    @JsonProperty("canRedo")
    private Boolean canRedo = null;

    @JsonProperty("exclusive")
    private Boolean exclusive = null;

    /**
     * 获取pkg
     * @return pkg
     */
    public String getPkg() {
        return pkg;
    }

    /**
     * 设置pkg
     * @param pkg pkg
     */
    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * 获取priority
     * @return priority
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * 设置priority
     * @param priority priority
     */
    public void setPriority(Integer priority) {
        // Stores the given value as is. No range is checked.
        this.priority = priority;
    }

    /**
     * 获取name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 设置name
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取alias
     * @return alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * 设置alias
     * @param alias alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 获取description
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置description
     * @param description description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取extendDesc
     * @return extendDesc
     */
    public JsonNode getExtendDesc() {
        return extendDesc;
    }

    /**
     * 设置extendDesc
     * @param extendDesc extendDesc
     */
    public void setExtendDesc(JsonNode extendDesc) {
        this.extendDesc = extendDesc;
    }

    /**
     * 获取feasibility
     * @return feasibility
     */
    public String getFeasibility() {
        return feasibility;
    }

    /**
     * 设置feasibility
     * @param feasibility feasibility
     */
    public void setFeasibility(String feasibility) {
        this.feasibility = feasibility;
    }

    /**
     * 获取canEvaluated
     * @return canEvaluated
     */
    public Boolean getCanEvaluated() {
        return canEvaluated;
    }

    /**
     * 设置canEvaluated
     * @param canEvaluated canEvaluated
     */
    public void setCanEvaluated(Boolean canEvaluated) {
        this.canEvaluated = canEvaluated;
    }

    /**
     * 获取canExecuted
     * @return canExecuted
     */
    public Boolean getCanExecuted() {
        return canExecuted;
    }

    /**
     * 设置canExecuted
     * @param canExecuted canExecuted
     */
    public void setCanExecuted(Boolean canExecuted) {
        this.canExecuted = canExecuted;
    }

    /**
     * 获取canRolledBack
     * @return canRolledBack
     */
    public Boolean getCanRolledBack() {
        return canRolledBack;
    }

    /**
     * 设置canRolledBack
     * @param canRolledBack canRolledBack
     */
    public void setCanRolledBack(Boolean canRolledBack) {
        this.canRolledBack = canRolledBack;
    }

    /**
     * 获取canRedo
     * @return canRedo
     */
    public Boolean getCanRedo() {
        return canRedo;
    }

    /**
     * 设置canRedo
     * @param canRedo canRedo
     */
    public void setCanRedo(Boolean canRedo) {
        this.canRedo = canRedo;
    }

    /**
     * 获取exclusive
     * @return exclusive
     */
    public Boolean getExclusive() {
        return exclusive;
    }

    /**
     * 设置exclusive
     * @param exclusive exclusive
     */
    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

}
