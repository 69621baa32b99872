/*
 * Jackson bean for a JSON object holding a total count and a list of ConfigInfo entries; unknown
 * JSON keys are skipped when it is read, and the accessors hand fields in and out by reference.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.dsoemanagementservice.model.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class ConfigInfoList {
    @JsonProperty("totalNum")
    private Long totalNum = null;

    /**
     * Starts as an empty list, so reading a payload without this key leaves a list rather than
     * null; an explicit JSON null or a null setter argument replaces it with null.
     */
    @JsonProperty("configurations")
    private List<ConfigInfo> configurations = new ArrayList();

    public Long getTotalNum() {
        return this.totalNum;
    }

    public void setTotalNum(Long totalNum) {
        this.totalNum = totalNum;
    }

    public List<ConfigInfo> getConfigurations() {
        return this.configurations;
    }

    public void setConfigurations(List<ConfigInfo> configurations) {
        this.configurations = configurations;
    }
}
