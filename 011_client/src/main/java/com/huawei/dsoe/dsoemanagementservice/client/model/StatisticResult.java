/*
 * Holds a service-count statistic mapped to and from JSON by Jackson. It has a total and a list of
 * per-group results, and unknown JSON properties are ignored.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务总数统计结果。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticResult {

    /**
     * 服务总数。
     */
    @JsonProperty("totalQuantity")
    private Long totalQuantity = 0L;

    /**
     * 分布式主机群组服务数
     */
    @JsonProperty("groupQuantity")
    private List<GroupStatisticResult> groupQuantity = new ArrayList<GroupStatisticResult>();

    /**
     * The total starts at 0 rather than null, so a body without totalQuantity reads as zero unless
     * null is set explicitly.
     */
    public Long getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Long totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    /**
     * Returns the held list itself, not a copy, so callers that add to it change this result.
     */
    public List<GroupStatisticResult> getGroupQuantity() {
        return groupQuantity;
    }

    public void setGroupQuantity(List<GroupStatisticResult> groupQuantity) {
        this.groupQuantity = groupQuantity;
    }

}
