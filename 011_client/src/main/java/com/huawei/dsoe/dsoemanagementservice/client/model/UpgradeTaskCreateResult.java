/*
 * Jackson-mapped result of creating an upgrade task. It holds the task's id and a result file path
 * as strings, and both stay null when the body omits them.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 创建升级任务结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeTaskCreateResult {

    /**
     * ID
     */
    @JsonProperty("id")
    private String id = null;

    /**
     * 结果文件路径
     */
    @JsonProperty("resultFilePath")
    private String resultFilePath = null;

    /**
     * ID(id)
     *
     * @return ID(id)
     **/

    public String getId() {
        return id;
    }

    /**
     * ID(id)
     *
     * @param id ID(id)
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 结果文件路径
     *
     * @return 结果文件路径
     **/
    public String getResultFilePath() {
        return resultFilePath;
    }

    /**
     * Stores the path as given, with no check on its form or existence.
     */
    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

}
