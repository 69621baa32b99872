/*
 * Pairs a page of ClosedLoopRecord entries with a total count for JSON exchange. Unknown
 * properties are ignored on reading, and @Valid lets a validator descend into each record's own
 * constraints.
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
 * BatchClosedLoopRecords
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BatchClosedLoopRecords {

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    @Valid
    @JsonProperty("data")
    private List<ClosedLoopRecord> data = new ArrayList<ClosedLoopRecord>();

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
    public List<ClosedLoopRecord> getData() {
        // Returns the same list the object holds, so adding to it changes this result. A new
        // object starts with an empty list.
        return data;
    }

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    public void setData(List<ClosedLoopRecord> data) {
        // Stores the reference as given, with no copy. Null is accepted here.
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
        // Stays null unless a value is set or read from JSON. There is no lower or upper bound on
        // it.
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
