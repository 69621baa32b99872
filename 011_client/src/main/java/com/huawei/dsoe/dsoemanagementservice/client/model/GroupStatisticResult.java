/*
 * Jackson bean for one grouped statistic: a list of GroupCondition values and the quantity counted
 * for them, with unknown JSON keys skipped on read.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class GroupStatisticResult {
    /**
     * Empty by default, so a payload without this key still gives a usable list; the setter stores
     * the caller's list itself.
     */
    @JsonProperty("groupConditions")
    private List<GroupCondition> groupConditions = new ArrayList();

    @JsonProperty("quantity")
    private Long quantity = null;

    public List<GroupCondition> getGroupConditions() {
        return this.groupConditions;
    }

    public void setGroupConditions(List<GroupCondition> groupConditions) {
        this.groupConditions = groupConditions;
    }

    public Long getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }
}
