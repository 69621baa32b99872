/*
 * Jackson-bound recycle-bin entry that extends ServiceInformation with seven properties bound by
 * field. Unknown JSON properties are ignored, and none of the seven is validated.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 回收站中的服务：服务信息，加上服务的标识、类型版本、创建者和能否恢复。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ServiceRecycleInfo extends ServiceInformation {
    // 服务ID
    @JsonProperty("id")
    private String id = null;

    // 根服务ID
    @JsonProperty("rootServiceId")
    private String rootServiceId = null;

    // 服务类型
    @JsonProperty("serviceType")
    private String serviceType = null;

    // 服务类型版本
    @JsonProperty("serviceTypeVersion")
    private String serviceTypeVersion = null;

    // 创建者
    @JsonProperty("creator")
    private String creator = null;

    // 修改者
    @JsonProperty("modifier")
    private String modifier = null;

    // 服务包版本是否允许恢复
    @JsonProperty("canRecover")
    private Boolean canRecover = null;

    /**
     * id and rootServiceId are independent nullable strings, and nothing here links one to the
     * other.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRootServiceId() {
        return rootServiceId;
    }

    public void setRootServiceId(String rootServiceId) {
        this.rootServiceId = rootServiceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * The type version is kept as text and is not parsed or compared here.
     */
    public String getServiceTypeVersion() {
        return serviceTypeVersion;
    }

    public void setServiceTypeVersion(String serviceTypeVersion) {
        this.serviceTypeVersion = serviceTypeVersion;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * creator and modifier are separate strings, so a service changed by another user keeps its
     * original creator.
     */
    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    /**
     * Boxed Boolean: null means the value was never set, which differs from false, so check it
     * with Boolean.TRUE.equals before offering a restore.
     */
    public Boolean getCanRecover() {
        return canRecover;
    }

    public void setCanRecover(Boolean canRecover) {
        this.canRecover = canRecover;
    }
}
