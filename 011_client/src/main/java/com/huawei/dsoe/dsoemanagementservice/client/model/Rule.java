/*
 * Pairs a rule name with its content as plain strings, read and written by Jackson with unknown
 * keys ignored.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class Rule {
    /**
     * The JSON key is all lowercase ("rulename"), so a payload using any other casing will not
     * bind here.
     */
    @JsonProperty("rulename")
    private String rulename = null;
    @JsonProperty("content")
    private String content = null;

}
