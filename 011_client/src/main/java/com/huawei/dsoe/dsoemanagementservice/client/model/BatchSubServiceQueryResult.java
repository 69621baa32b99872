/*
 * Has the same shape as BatchClosedLoopEvents: a list of untyped JSON nodes and a separate total,
 * bound by Jackson with unknown keys ignored.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchSubServiceQueryResult   {

    /**
     * Empty by default and returned by reference, so callers see and change the same list.
     */
    @JsonProperty("data")
    private List<JsonNode> data = new ArrayList<JsonNode>();

    /**
     * Boxed Long that is null if the key is absent; nothing ties it to data.size().
     */
    @JsonProperty("totalNum")
    private Long totalNum = null;

    /**
     * 获取data
     *
     * @return data
     */
    public List<JsonNode> getData() {
        return data;
    }

    /**
     * 设置data
     *
     * @param data data
     */
    public void setData(List<JsonNode> data) {
        this.data = data;
    }

    /**
     * 获取totalNum
     *
     * @return totalNum
     */
    public Long getTotalNum() {
        return totalNum;
    }

    /**
     * 设置totalNum
     *
     * @param totalNum totalNum
     */
    public void setTotalNum(Long totalNum) {
        this.totalNum = totalNum;
    }


}
