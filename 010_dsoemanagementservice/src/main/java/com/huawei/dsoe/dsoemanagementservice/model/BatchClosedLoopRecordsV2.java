/*
 * Carries a page of ClosedLoopRecordV2 entries and their total count as a JSON body. Reading skips
 * unknown properties. A validator run on it cascades into every list element through @Valid.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * BatchClosedLoopRecordsV2
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BatchClosedLoopRecordsV2 {

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    @Valid
    @JsonProperty("data")
    private List<ClosedLoopRecordV2> data = new ArrayList<ClosedLoopRecordV2>();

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
    public List<ClosedLoopRecordV2> getData() {
        // Hands back the held list itself, which is empty rather than null on a fresh object.
        return data;
    }

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    public void setData(List<ClosedLoopRecordV2> data) {
        // Replaces the list reference outright; later changes the caller makes to that list show
        // here.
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
        // Null by default, so callers must check before unboxing to long.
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
