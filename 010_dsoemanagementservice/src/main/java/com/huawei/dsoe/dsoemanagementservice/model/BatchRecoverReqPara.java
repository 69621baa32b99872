/*
 * Describes a batch recovery request. It names up to three path strings for add, update and delete
 * input files, a switch on whether provisioning is needed, and the total count of batch
 * configuration plans. Jackson binds the fields by JSON name and skips unknown ones. The length
 * and range rules apply only under a Bean Validation run, where a null path passes.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * BatchRecoverReqPara
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BatchRecoverReqPara {

    /**
     * <p>
     * 新增的入参恢复文件路径
     * <p>
     * 
     */
    @Size(max = 255, min = 0)

    @Valid
    @JsonProperty("addRecoverFileDir")
    private String addRecoverFileDir = null;

    /**
     * <p>
     * 更新的入参恢复文件路径
     * <p>
     * 
     */
    @Size(max = 255, min = 0)

    @Valid
    @JsonProperty("updateRecoverFileDir")
    private String updateRecoverFileDir = null;

    /**
     * <p>
     * 删除的入参恢复文件路径
     * <p>
     * 
     */
    @Size(max = 255, min = 0)

    @Valid
    @JsonProperty("deleteRecoverFileDir")
    private String deleteRecoverFileDir = null;

    /**
     * <p>
     * 是否需要下发Provision
     * <p>
     * 
     */

    @Valid
    @JsonProperty("isNeedToProvision")
    private String isNeedToProvision = "false";

    /**
     * <p>
     * 总批量配置计划个数
     * <p>
     * 
     */
    @Min(0)
    @Max(2147483647)
    @Valid
    @JsonProperty("totalReqPara")
    private Integer totalReqPara = 0;

    /**
     * <p>
     * 新增的入参恢复文件路径
     * <p>
     * 
     */
    @JsonProperty("addRecoverFileDir")
    public String getAddRecoverFileDir() {
        // Null unless given. Validation allows up to 255 characters, so a 256-character path
        // fails.
        return addRecoverFileDir;
    }

    /**
     * <p>
     * 新增的入参恢复文件路径
     * <p>
     * 
     */
    public void setAddRecoverFileDir(String addRecoverFileDir) {
        // Stores the path text as given, with no check that it exists or is well formed.
        this.addRecoverFileDir = addRecoverFileDir;
    }

    /**
     * <p>
     * 更新的入参恢复文件路径
     * <p>
     * 
     */
    @JsonProperty("updateRecoverFileDir")
    public String getUpdateRecoverFileDir() {
        // Same 255-character limit as the other path fields. Null is allowed.
        return updateRecoverFileDir;
    }

    /**
     * <p>
     * 更新的入参恢复文件路径
     * <p>
     * 
     */
    public void setUpdateRecoverFileDir(String updateRecoverFileDir) {
        this.updateRecoverFileDir = updateRecoverFileDir;
    }

    /**
     * <p>
     * 删除的入参恢复文件路径
     * <p>
     * 
     */
    @JsonProperty("deleteRecoverFileDir")
    public String getDeleteRecoverFileDir() {
        // Null by default. The length rule is the only constraint; empty text passes.
        return deleteRecoverFileDir;
    }

    /**
     * <p>
     * 删除的入参恢复文件路径
     * <p>
     * 
     */
    public void setDeleteRecoverFileDir(String deleteRecoverFileDir) {
        this.deleteRecoverFileDir = deleteRecoverFileDir;
    }

    /**
     * <p>
     * 是否需要下发Provision
     * <p>
     * 
     */
    @JsonProperty("isNeedToProvision")
    public String getIsNeedToProvision() {
        // A string defaulting to "false". Unlike a boolean field, it carries no pattern, so any
        // text, such as "yes", passes validation and is returned unchanged.
        return isNeedToProvision;
    }

    /**
     * <p>
     * 是否需要下发Provision
     * <p>
     * 
     */
    public void setIsNeedToProvision(String isNeedToProvision) {
        // Accepts null, which then replaces the "false" default.
        this.isNeedToProvision = isNeedToProvision;
    }

    /**
     * <p>
     * 总批量配置计划个数
     * <p>
     * 
     */
    @JsonProperty("totalReqPara")
    public Integer getTotalReqPara() {
        // Defaults to 0. The @Max bound equals Integer.MAX_VALUE, so validation in effect rejects
        // only negatives, for example -1.
        return totalReqPara;
    }

    /**
     * <p>
     * 总批量配置计划个数
     * <p>
     * 
     */
    public void setTotalReqPara(Integer totalReqPara) {
        // A null or negative value is stored here and rejected only by a validator run.
        this.totalReqPara = totalReqPara;
    }

}
