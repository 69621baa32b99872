/*
 * Holds batch recovery request parameters for JSON binding: three optional directory strings, a
 * flag kept as a string, and a count. Absent keys leave the directories null, the flag "false" and
 * the count 0, and unknown keys are skipped.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchRecoverReqPara {


    /**
     * The add, update and delete directory fields are independent strings with no default. Any of
     * them may be null, and nothing in this class checks that a path exists.
     */
    @JsonProperty("addRecoverFileDir")
    private String addRecoverFileDir = null;

    @JsonProperty("updateRecoverFileDir")
    private String updateRecoverFileDir = null;

    @JsonProperty("deleteRecoverFileDir")
    private String deleteRecoverFileDir = null;

    /**
     * String flag defaulting to "false". It is not parsed here, so any text is accepted.
     */
    @JsonProperty("isNeedToProvision")
    private String isNeedToProvision = "false";

    /**
     * Boxed Integer starting at 0 rather than null, so an unset count reads as 0. A JSON null
     * still replaces it with null.
     */
    @JsonProperty("totalReqPara")
    private Integer totalReqPara = 0;

    /**
     * 获取addRecoverFileDir
     *
     * @return addRecoverFileDir
     */
    public String getAddRecoverFileDir() {
        return addRecoverFileDir;
    }

    /**
     * 设置addRecoverFileDir
     *
     * @param addRecoverFileDir addRecoverFileDir
     */
    public void setAddRecoverFileDir(String addRecoverFileDir) {
        this.addRecoverFileDir = addRecoverFileDir;
    }

    /**
     * 获取updateRecoverFileDir
     *
     * @return updateRecoverFileDir
     */
    public String getUpdateRecoverFileDir() {
        return updateRecoverFileDir;
    }

    /**
     * 设置updateRecoverFileDir
     *
     * @param updateRecoverFileDir updateRecoverFileDir
     */
    public void setUpdateRecoverFileDir(String updateRecoverFileDir) {
        this.updateRecoverFileDir = updateRecoverFileDir;
    }

    /**
     * 获取deleteRecoverFileDir
     *
     * @return deleteRecoverFileDir
     */
    public String getDeleteRecoverFileDir() {
        return deleteRecoverFileDir;
    }

    /**
     * 设置deleteRecoverFileDir
     *
     * @param deleteRecoverFileDir deleteRecoverFileDir
     */
    public void setDeleteRecoverFileDir(String deleteRecoverFileDir) {
        this.deleteRecoverFileDir = deleteRecoverFileDir;
    }

    /**
     * 获取isNeedToProvision
     *
     * @return isNeedToProvision
     */
    public String getIsNeedToProvision() {
        return isNeedToProvision;
    }

    /**
     * 设置isNeedToProvision
     *
     * @param isNeedToProvision isNeedToProvision
     */
    public void setIsNeedToProvision(String isNeedToProvision) {
        this.isNeedToProvision = isNeedToProvision;
    }

    /**
     * 获取totalReqPara
     *
     * @return totalReqPara
     */
    public Integer getTotalReqPara() {
        return totalReqPara;
    }

    /**
     * 设置totalReqPara
     *
     * @param totalReqPara totalReqPara
     */
    public void setTotalReqPara(Integer totalReqPara) {
        // Accepts any value, including negatives or null, without checks.
        this.totalReqPara = totalReqPara;
    }


}
