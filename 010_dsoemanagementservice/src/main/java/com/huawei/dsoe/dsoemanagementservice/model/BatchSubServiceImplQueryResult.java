/*
 * Holds a page of NodeInstanceResult items with the total count that goes with them, exchanged as
 * JSON. Unknown properties are ignored when reading. A validator cascades into each list item.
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
 * BatchSubServiceImplQueryResult
 * <p>
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class BatchSubServiceImplQueryResult {

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    @Valid
    @JsonProperty("data")
    private List<NodeInstanceResult> data = new ArrayList<NodeInstanceResult>();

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
    public List<NodeInstanceResult> getData() {
        // Returns the held list, not a copy. It is an empty list on a new object.
        return data;
    }

    /**
     * <p>
     * 数据内容
     * <p>
     * 
     */
    public void setData(List<NodeInstanceResult> data) {
        // Stores the list reference directly; null is kept as null.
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
        // Null until assigned. Unboxing it without a check throws NullPointerException.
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
