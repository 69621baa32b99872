/*
 * Has no properties, so Jackson discards every field when deserializing JSON into it.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class JsonNode {
    public JsonNode() {
    }
}
