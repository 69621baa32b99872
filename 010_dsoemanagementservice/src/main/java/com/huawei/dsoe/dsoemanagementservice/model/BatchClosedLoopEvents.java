/*
 * Holds one page of results as a list of raw JSON trees plus a total count, for Jackson to read
 * and write through the annotated fields and getters. Unknown JSON properties are skipped on
 * reading rather than rejected. The @Valid marks take effect only when a Bean Validation validator
 * is run on the object.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * BatchClosedLoopEvents
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BatchClosedLoopEvents {

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    @Valid
    @JsonProperty("data")
    private List<JsonNode> data = new ArrayList<JsonNode>();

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
    public List<JsonNode> getData() {
        // Returns the live list, not a copy. It starts empty, so a fresh object yields [] rather
        // than null.
        return data;
    }

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    public void setData(List<JsonNode> data) {
        // Keeps the caller's list itself; passing null makes getData return null.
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
        // Null until set, so an absent totalNum stays distinct from 0.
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
