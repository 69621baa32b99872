/*
 * Jackson-bound query parameter that pairs a data type string with a QueryContext holding filters
 * and an expression. Unknown JSON properties are ignored, and SubscribeNewParam carries one of
 * these as its condition.
 */
package com.huawei.dsoe.sensor.proxy.fm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmQueryParam {
    /**
     * 查询的数据类型
     */
    @JsonProperty("dataType")
    private String dataType;

    /**
     * 查询条件
     */
    @JsonProperty("query")
    private QueryContext query;

    /**
     * Jackson needs this no-argument constructor; both fields stay null until they are set.
     */
    public AlarmQueryParam() {

    }

    public String getDataType() {
        return dataType;
    }

    public QueryContext getQuery() {
        return query;
    }

    @JsonProperty("dataType")
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @JsonProperty("query")
    public void setQuery(QueryContext query) {
        this.query = query;
    }
}
