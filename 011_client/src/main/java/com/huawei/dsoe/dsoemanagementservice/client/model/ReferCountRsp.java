/*
 * Response DTO pairing a referrer id with a count. Unknown JSON keys are skipped when it is read.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ReferCountRsp {
    @JsonProperty("referId")
    private String referId = null;
    /**
     * A boxed Integer, so it stays null when the response has no count; unboxing it without a
     * check throws.
     */
    @JsonProperty("count")
    private Integer count = null;

}
