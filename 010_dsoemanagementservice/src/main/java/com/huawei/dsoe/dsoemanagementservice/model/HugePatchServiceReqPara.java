/*
 * Adds two optional request settings to the inherited ServiceReqPara fields: a lock timeout and
 * whether deleted runtime operations go to the recycle bin. Jackson binds the fields directly and
 * skips unknown keys.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;

/**
 * 大规模升级请求参数
 * <p>
 * 大规模补丁升级
 **/

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class HugePatchServiceReqPara extends ServiceReqPara {

    /**
     * Range 0..300 as the getter comment gives it, in seconds. null means the key was not
     * supplied, and 301 fails validation.
     */
    @Min(0L)
    @Max(300L)
    @Valid
    @JsonProperty("lockTimeout")
    private Integer lockTimeout = null;

    /**
     * A string rather than a boolean, defaulting to "true" when the key is absent. Only the exact
     * lowercase "true" or "false" pass, so "TRUE" fails.
     */
    @Pattern(regexp = "true|false")
    @Valid
    @JsonProperty("toRecycleBin")
    private String toRecycleBin = "true";

    /**
     * 互斥锁超时时间(可选)，最大300秒
     **/
    @JsonProperty("lockTimeout")
    public Integer getLockTimeout() {
        return lockTimeout;
    }

    public void setLockTimeout(Integer lockTimeout) {
        this.lockTimeout = lockTimeout;
    }

    /**
     * 删除运行操作时，是否删除到资源池(回收站)(可选)，默认为true
     **/
    @JsonProperty("toRecycleBin")
    public String getToRecycleBin() {
        return toRecycleBin;
    }

    public void setToRecycleBin(String toRecycleBin) {
        this.toRecycleBin = toRecycleBin;
    }

}
