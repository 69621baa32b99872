/*
 * Jackson-bound configuration item, bound by field with unknown properties ignored. Bean
 * validation requires a domain of 1 to 128 characters and a name of 1 to 255 characters. value,
 * defaultValue, validator and description carry no constraint, and this class never applies the
 * validator pattern itself.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * 一项配置：以 domain.name 标识，带取值、默认值、校验正则和描述。字段名与 ConfigInfoPo 一致，二者以 JSON 互转。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ConfigInfo {
    // 配置域
    @NotNull
    @Size(min = 1, max = 128)
    @JsonProperty("domain")
    private String domain = null;

    // 配置名称
    @NotNull
    @Size(min = 1, max = 255)
    @JsonProperty("name")
    private String name = null;

    // 配置值
    @JsonProperty("value")
    private String value = null;

    // 默认值
    @JsonProperty("defaultValue")
    private String defaultValue = null;

    // 校验值和默认值的正则表达式，为空时不校验
    @JsonProperty("validator")
    private String validator = null;

    // 描述
    @JsonProperty("description")
    private String description = null;

    // 创建时间（毫秒）
    @JsonProperty("createTime")
    private Long createTime = null;

    // 更新时间（毫秒）
    @JsonProperty("updateTime")
    private Long updateTime = null;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Kept as the raw pattern string; it is not compiled here.
     */
    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Both times are boxed Long milliseconds and are null when absent, so unboxing a missing value
     * throws a NullPointerException.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
