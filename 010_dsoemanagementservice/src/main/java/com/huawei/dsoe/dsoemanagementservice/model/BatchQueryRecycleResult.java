package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * BatchQueryRecycleResult
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BatchQueryRecycleResult {

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    @Valid
    @JsonProperty("data")
    private List<ServiceRecycleInfo> data = new ArrayList<ServiceRecycleInfo>();

    /**
     * <p>
     * 该请求ID对应的数据总数
     * <p>
     * 
     */
    @Valid
    @JsonProperty("totalNum")
    private Long totalNum = null;

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    @JsonProperty("data")
    public List<ServiceRecycleInfo> getData() {
        // Returns the list itself. @Valid cascades validation into each ServiceRecycleInfo entry.
        return data;
    }

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    public void setData(List<ServiceRecycleInfo> data) {
        // A null argument replaces the empty default, so getData may return null afterwards.
        this.data = data;
    }

    /**
     * <p>
     * 该请求ID对应的数据总数
     * <p>
     * 
     */
    @JsonProperty("totalNum")
    public Long getTotalNum() {
        // Stored separately from data, so nothing keeps it equal to data.size(). Null means unset.
        return totalNum;
    }

    /**
     * <p>
     * 该请求ID对应的数据总数
     * <p>
     * 
     */
    public void setTotalNum(Long totalNum) {
        this.totalNum = totalNum;
    }

}
