/*
 * Carries one closed-loop rule option, including its rule package, priority, names, description,
 * an optional extra JSON block and flags for what the action supports. Jackson reads JSON straight
 * into the fields because setters are hidden by auto-detect, and unknown keys are skipped. It
 * writes JSON through the getters, which are included because they carry explicit @JsonProperty
 * names. The Bean Validation limits on the fields apply only when a validator runs. null passes
 * every size and range check here.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * 闭环规则选项
 **/

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ClosedLoopAction {

    /**
     * Up to 64 characters. An empty string and null both pass.
     */
    @Size(min = 0, max = 64)
    @Valid
    @JsonProperty("pkg")
    private String pkg = null;

    /**
     * Defaults to 999 and keeps it when the JSON omits the key. An explicit "priority": null
     * replaces it with null, which passes validation. Values such as 0 or 1000 fail the 1..999
     * range.
     */
    @Min(1L)
    @Max(999L)
    @Valid
    @JsonProperty("priority")
    private Integer priority = 999;

    @Size(min = 0, max = 64)
    @Valid
    @JsonProperty("name")
    private String name = null;

    @Size(min = 0, max = 64)
    @Valid
    @JsonProperty("alias")
    private String alias = null;

    @Size(min = 0, max = 255)
    @Valid
    @JsonProperty("description")
    private String description = null;

    /**
     * Holds any JSON tree with no size limit. It is parsed through CustomFieldValueDeserialize
     * rather than Jackson's default JsonNode handling.
     */
    @Valid
    @JsonProperty("extendDesc")
    @JsonDeserialize(using = CustomFieldValueDeserialize.class)
    private JsonNode extendDesc = null;

    /**
     * Allows up to 1024 characters, far more than the 64 allowed for the name fields.
     */
    @Size(min = 0, max = 1024)
    @Valid
    @JsonProperty("feasibility")
    private String feasibility = null;

    /**
     * Like the other Boolean flags below, it stays null when the key is absent.
     * Boolean.TRUE.equals(getCanEvaluated()) treats that as false, while auto-unboxing it throws
     * NullPointerException.
     */
    @Valid
    @JsonProperty("canEvaluated")
    private Boolean canEvaluated = null;

    @Valid
    @JsonProperty("canExecuted")
    private Boolean canExecuted = null;

    @Valid
    @JsonProperty("canRolledBack")
    private Boolean canRolledBack = null;

    @Valid
    @JsonProperty("canRedo")
    private Boolean canRedo = null;

    @Valid
    @JsonProperty("exclusive")
    private Boolean exclusive = null;

    /**
     * 规则包ID
     **/
    @JsonProperty("pkg")
    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * 规则动作优先级，取值1到999，缺省999
     **/
    @JsonProperty("priority")
    public Integer getPriority() {
        return priority;
    }

    /**
     * Does not check the 1..999 range. A value set here is only rejected if the object is later
     * validated.
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * 规则名称
     **/
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 规则别名
     **/
    @JsonProperty("alias")
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 规则描述
     **/
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 规则扩展描述信息
     **/
    @JsonProperty("extendDesc")
    public JsonNode getExtendDesc() {
        return extendDesc;
    }

    public void setExtendDesc(JsonNode extendDesc) {
        this.extendDesc = extendDesc;
    }

    /**
     * 规则的可操作条件
     **/
    @JsonProperty("feasibility")
    public String getFeasibility() {
        return feasibility;
    }

    public void setFeasibility(String feasibility) {
        this.feasibility = feasibility;
    }

    /**
     * 表示是否可预演
     **/
    @JsonProperty("canEvaluated")
    public Boolean getCanEvaluated() {
        return canEvaluated;
    }

    public void setCanEvaluated(Boolean canEvaluated) {
        this.canEvaluated = canEvaluated;
    }

    /**
     * 表示是否可执行
     **/
    @JsonProperty("canExecuted")
    public Boolean getCanExecuted() {
        return canExecuted;
    }

    public void setCanExecuted(Boolean canExecuted) {
        this.canExecuted = canExecuted;
    }

    /**
     * 表示是否可回退
     **/
    @JsonProperty("canRolledBack")
    public Boolean getCanRolledBack() {
        return canRolledBack;
    }

    public void setCanRolledBack(Boolean canRolledBack) {
        this.canRolledBack = canRolledBack;
    }

    /**
     * 表示是否可重试
     **/
    @JsonProperty("canRedo")
    public Boolean getCanRedo() {
        return canRedo;
    }

    public void setCanRedo(Boolean canRedo) {
        this.canRedo = canRedo;
    }

    /**
     * 规则执行独占标识
     **/
    @JsonProperty("exclusive")
    public Boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

}
