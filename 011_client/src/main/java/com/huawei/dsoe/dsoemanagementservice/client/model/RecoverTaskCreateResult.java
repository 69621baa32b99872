/*
 * Jackson bean returned when a recovery task is created, holding the task's id and a result file
 * path as plain strings, with unknown keys ignored.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class RecoverTaskCreateResult {
    @JsonProperty("id")
    private String id = null;

    @JsonProperty("resultFilePath")
    private String resultFilePath = null;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResultFilePath() {
        return this.resultFilePath;
    }

    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }
}
