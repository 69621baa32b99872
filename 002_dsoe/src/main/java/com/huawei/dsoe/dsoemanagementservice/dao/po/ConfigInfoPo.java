package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Row of a service configuration entry, keyed by domain and name. It is converted to and from the
 * ConfigInfo model by a JSON round trip, so the field names match the model's. Its declared fields
 * are also the fields that configuration queries may filter on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigInfoPo {
    private String domain;

    private String name;

    private String value;

    private String defaultValue;

    private String validator;

    private String description;

    private Long createTime;

    private Long updateTime;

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
