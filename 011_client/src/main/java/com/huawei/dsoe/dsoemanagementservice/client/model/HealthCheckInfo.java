/*
 * Jackson bean carrying a single count from a health check, read with unknown keys ignored.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class HealthCheckInfo {

    public HealthCheckInfo() {
    }

    /**
     * Stays null when the payload omits the key, unlike a primitive, which would show zero.
     */
    @JsonProperty("longRunningTaskNum")
    private Integer longRunningTaskNum = null;

    public Integer getLongRunningTaskNum() {
        return this.longRunningTaskNum;
    }

    public void setLongRunningTaskNum(Integer longRunningTaskNum) {
        this.longRunningTaskNum = longRunningTaskNum;
    }
}
