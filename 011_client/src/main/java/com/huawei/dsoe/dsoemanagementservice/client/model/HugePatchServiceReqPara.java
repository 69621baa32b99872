/*
 * Jackson request body extending ServiceReqPara with a lock timeout and a recycle-bin flag;
 * inherited properties are bound as well, and unknown keys are skipped.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class HugePatchServiceReqPara extends ServiceReqPara {
    @JsonProperty("lockTimeout")
    private Integer lockTimeout = null;

    /**
     * Text flag that defaults to "true", whereas lockTimeout stays null unless set.
     */
    @JsonProperty("toRecycleBin")
    private String toRecycleBin = "true";

    public Integer getLockTimeout() {
        return this.lockTimeout;
    }

    public void setLockTimeout(Integer lockTimeout) {
        this.lockTimeout = lockTimeout;
    }

    public String getToRecycleBin() {
        return this.toRecycleBin;
    }

    public void setToRecycleBin(String toRecycleBin) {
        this.toRecycleBin = toRecycleBin;
    }
}
