/*
 * Jackson-bound page of a batch service query, bound by field. data holds the page's
 * ServiceInformation items, which @Valid cascades into bean validation, and totalNum holds the
 * count of all matches.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.Valid;

/**
 * 服务批量查询结果：一页服务数据和符合条件的服务总数。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class BatchQueryResult {
    // 数据内容；没有数据时不设置
    @Valid
    @JsonProperty("data")
    private List<ServiceInformation> data = null;

    // 符合条件的数据总数，与本页条数无关
    @JsonProperty("totalNum")
    private Long totalNum = null;

    /**
     * Returns null, not an empty list, when no data was set.
     */
    public List<ServiceInformation> getData() {
        return data;
    }

    public void setData(List<ServiceInformation> data) {
        this.data = data;
    }

    public Long getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Long totalNum) {
        this.totalNum = totalNum;
    }
}
