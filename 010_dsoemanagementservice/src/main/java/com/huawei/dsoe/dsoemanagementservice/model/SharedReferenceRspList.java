/*
 * Wraps a list of shared-reference entries as JSON "data" together with a separate "totalNum"
 * count. Jackson binds the fields directly and ignores unknown keys. data starts as an empty list
 * and totalNum starts as null.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * 共享引用关系信息集合。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SharedReferenceRspList {

    //共享引用关系信息列表
    @JsonProperty("data")
    @Valid
    private List<SharedReferenceRsp> data = new ArrayList<>();

    //共享引用关系信息集合中的总数
    @JsonProperty("totalNum")
    @Valid
    private Integer totalNum = null;

    /**
     * 共享引用关系信息列表
     **/
    @JsonProperty("data")
    public List<SharedReferenceRsp> getData() {
        // Returns the list itself, so adding to it changes the contents of this object.
        return data;
    }

    public void setData(List<SharedReferenceRsp> data) {
        // Accepts null, which replaces the empty default list.
        this.data = data;
    }

    /**
     * 共享引用关系信息集合中的总数
     **/
    @JsonProperty("totalNum")
    public Integer getTotalNum() {
        // Nothing in this class links totalNum to data.size(), so the two can differ.
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }
}
