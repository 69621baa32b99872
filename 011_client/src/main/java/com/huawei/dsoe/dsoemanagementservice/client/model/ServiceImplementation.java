/*
 * Describes one implementation as a graph: a root node name, the node instances keyed by string,
 * and the relationship instances between them. Jackson binds it and ignores unknown keys.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.RelationshipInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
public class ServiceImplementation {
    /**
     * Stored only as a string and not checked against the keys of the nodes map.
     */
    @JsonProperty("rootNode")
    private String rootNode = null;
    /**
     * Both collections start empty, so absent keys give empty containers rather than null, though
     * an explicit JSON null still sets null.
     */
    @JsonProperty("nodes")
    private Map<String, NodeInstance> nodes = new HashMap<>();
    @JsonProperty("relations")
    private List<RelationshipInstance> relations = new ArrayList<>();

}
