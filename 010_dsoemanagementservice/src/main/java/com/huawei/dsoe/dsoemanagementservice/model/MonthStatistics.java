/*
 * Jackson-bound pair of a month and a count, bound by field with unknown properties ignored. The
 * month is kept as text and is not parsed or checked here.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 按月统计的服务数量。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class MonthStatistics {
    // 月份，格式为 yyyy/MM，例如 2024/03
    @JsonProperty("month")
    private String month = null;

    // 该月的数量
    @JsonProperty("quantity")
    private Long quantity = null;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Boxed Long: null when the count was never set, which differs from a count of 0.
     */
    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }
}
