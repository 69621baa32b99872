/*
 * Holds grouped statistics: an overall count in totalQuantity and one GroupStatisticResult for
 * each group in groupQuantity. Jackson binds the fields directly and ignores unknown keys. If the
 * JSON leaves a key out, the count stays 0 and the list stays empty.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.dsoemanagementservice.client.model.GroupStatisticResult;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * 以分组方式统计的结果。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class StatisticResult {

    //总数
    @JsonProperty("totalQuantity")
    @Valid
    private Long totalQuantity = 0l;

    //各组的总数
    @JsonProperty("groupQuantity")
    @Valid
    private List<GroupStatisticResult> groupQuantity = new ArrayList<>();

    /**
     * 总数
     **/
    @JsonProperty("totalQuantity")
    public Long getTotalQuantity() {
        // The total is stored exactly as given and is not worked out from groupQuantity, so it
        // need not equal the sum of the group counts.
        return totalQuantity;
    }

    public void setTotalQuantity(Long totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    /**
     * 各组的总数
     **/
    @JsonProperty("groupQuantity")
    public List<GroupStatisticResult> getGroupQuantity() {
        // Returns the list itself, so appending a group result changes this object.
        return groupQuantity;
    }

    public void setGroupQuantity(List<GroupStatisticResult> groupQuantity) {
        this.groupQuantity = groupQuantity;
    }
}
