/*
 * Jackson-bound failure entry for one item of a batch operation, bound by field with unknown
 * properties ignored. id, name and errorInfo are unchecked nullable strings.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 批量操作中失败的一项：对象的ID、名称和失败原因。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FailInfo {
    @JsonProperty("id")
    private String id = null;

    @JsonProperty("name")
    private String name = null;

    // 失败原因（格式化后的异常信息）
    @JsonProperty("errorInfo")
    private String errorInfo = null;

    /**
     * No field is required, so an entry can be serialized with only errorInfo set, or with no
     * field set at all.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
