/*
 * Holds a JSON object made of a root-node string and a free-form JSON tree of nodes. Jackson reads
 * both values straight into the private fields and writes them back out through the annotated
 * getters.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import javax.validation.Valid;

/**
 * Unknown JSON keys are skipped instead of failing the read. Setters are not auto-detected, so
 * incoming values bypass them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)

public class Implementation   {
  
  @Valid
  @JsonProperty("rootNode")
  private String rootNode = null;

  /**
   * The nodes tree is built by CustomFieldValueDeserialize instead of Jackson's default JsonNode
   * reading.
   */
  @Valid
  @JsonProperty("nodes")
  @JsonDeserialize(using = CustomFieldValueDeserialize.class)
  private com.fasterxml.jackson.databind.JsonNode nodes = null;

  /**
   * Get rootNode
   * @return rootNode
   **/
  @JsonProperty("rootNode")
  public String getRootNode() {
    return rootNode;
  }

  public void setRootNode(String rootNode) {
    this.rootNode = rootNode;
  }

  /**
   * Get nodes
   * @return nodes
   **/
  @JsonProperty("nodes")
  public com.fasterxml.jackson.databind.JsonNode getNodes() {
    return nodes;
  }

  public void setNodes(com.fasterxml.jackson.databind.JsonNode nodes) {
    this.nodes = nodes;
  }

}
