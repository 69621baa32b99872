/*
 * Jackson bean describing an implementation as a root node name plus a nodes value held as a raw
 * JSON tree, so the node structure is not bound to any class here.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(
        ignoreUnknown = true
)
public class Implementation {
    @JsonProperty("rootNode")
    private String rootNode = null;

    /**
     * Uses the library JsonNode by its full name, because the simple name would resolve to this
     * package's empty JsonNode class.
     */
    @JsonProperty("nodes")
    private com.fasterxml.jackson.databind.JsonNode nodes = null;

    public String getRootNode() {
        return this.rootNode;
    }

    public void setRootNode(String rootNode) {
        this.rootNode = rootNode;
    }

    public com.fasterxml.jackson.databind.JsonNode getNodes() {
        return this.nodes;
    }

    public void setNodes(com.fasterxml.jackson.databind.JsonNode nodes) {
        this.nodes = nodes;
    }
}
