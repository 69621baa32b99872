/*
 * Describes a service instance as JSON. It holds free-form properties, the intended and actual
 * provisioning states, consistency and pending flags, creation and update times, an implementation
 * ID, a name and a nested RequestInfo. Jackson reads keys into the private fields and writes
 * through the annotated getters. Validating this object cascades into requestInfo, so one
 * validation pass checks both.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import javax.validation.Valid;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * Unknown keys are ignored, and setters are bypassed while JSON is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)

public class ServiceInformation   {
  
  /**
   * Read through CustomFieldValueDeserialize and kept as a JSON tree.
   */
  @Valid
  @JsonProperty("properties")
  @JsonDeserialize(using = CustomFieldValueDeserialize.class)
  private com.fasterxml.jackson.databind.JsonNode properties = null;

  /**
   * Allows the same four settled states as RequestInfo's intentProvisonState, so a value valid in
   * one is valid in the other.
   */
  @Size(max = 30, min = 0)
  @Pattern(regexp = "Designed|Provisioned|Terminated|Rollbacked")
  @Valid
  @JsonProperty("intentProvisonState")
  private String intentProvisonState = null;

  /**
   * Allows ten states: three in-progress forms ending in -ing, three -failed forms, and Designed,
   * Provisioned, Terminated and Rollbacked. The longest, Provision-failed, has 16 characters and
   * fits the limit of 30.
   */
  @Size(max = 30, min = 0)
  @Pattern(regexp = "Designing|Designed|Design-failed|Provisioning|Provisioned|Provision-failed|Terminating|Terminated|Terminate-failed|Rollbacked")
  @Valid
  @JsonProperty("provisonState")
  private String provisonState = null;

  /**
   * A three-valued text flag that accepts true, false or unknown. The null default also passes.
   */
  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false|unknown")
  @Valid
  @JsonProperty("consistentState")
  private String consistentState = null;

  /**
   * Defaults to false and accepts only true or false.
   */
  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("pendingState")
  private String pendingState = "false";

  /**
   * updateTime and createTime are free text of up to 30 characters, with no date format check.
   */
  @Size(max = 30, min = 0)
  @Valid
  @JsonProperty("updateTime")
  private String updateTime = null;

  @Size(max = 30, min = 0)
  @Valid
  @JsonProperty("createTime")
  private String createTime = null;

  /**
   * The Valid annotation makes validation descend into the nested RequestInfo, and a null
   * requestInfo is skipped.
   */
  @Valid
  @JsonProperty("requestInfo")
  private RequestInfo requestInfo = null;

  /**
   * The whole value must match the 36-character UUID layout, and null passes.
   */
  @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
  @Valid
  @JsonProperty("implID")
  private String implID = null;

  /**
   * The name may run to 65535 characters and has no pattern.
   */
  @Size(max = 65535, min = 0)
  @Valid
  @JsonProperty("name")
  private String name = null;

  /**
   * Get properties
   * @return properties
   **/
  @JsonProperty("properties")
  public com.fasterxml.jackson.databind.JsonNode getProperties() {
    return properties;
  }

  public void setProperties(com.fasterxml.jackson.databind.JsonNode properties) {
    this.properties = properties;
  }

  /**
   * Get intentProvisonState
   * @return intentProvisonState
   **/
  @JsonProperty("intentProvisonState")
  public String getIntentProvisonState() {
    return intentProvisonState;
  }

  public void setIntentProvisonState(String intentProvisonState) {
    this.intentProvisonState = intentProvisonState;
  }

  /**
   * Get provisonState
   * @return provisonState
   **/
  @JsonProperty("provisonState")
  public String getProvisonState() {
    return provisonState;
  }

  public void setProvisonState(String provisonState) {
    this.provisonState = provisonState;
  }

  /**
   * Get consistentState
   * @return consistentState
   **/
  @JsonProperty("consistentState")
  public String getConsistentState() {
    return consistentState;
  }

  public void setConsistentState(String consistentState) {
    this.consistentState = consistentState;
  }

  /**
   * Get pendingState
   * @return pendingState
   **/
  @JsonProperty("pendingState")
  public String getPendingState() {
    return pendingState;
  }

  public void setPendingState(String pendingState) {
    this.pendingState = pendingState;
  }

  /**
   * Get updateTime
   * @return updateTime
   **/
  @JsonProperty("updateTime")
  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  /**
   * Get createTime
   * @return createTime
   **/
  @JsonProperty("createTime")
  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  /**
   * Get requestInfo
   * @return requestInfo
   **/
  @JsonProperty("requestInfo")
  public RequestInfo getRequestInfo() {
    // Returns the nested object itself, so changes made through it show in this service record.
    return requestInfo;
  }

  public void setRequestInfo(RequestInfo requestInfo) {
    this.requestInfo = requestInfo;
  }

  /**
   * Get implID
   * @return implID
   **/
  @JsonProperty("implID")
  public String getImplID() {
    return implID;
  }

  public void setImplID(String implID) {
    this.implID = implID;
  }

  /**
   * Get name
   * @return name
   **/
  @JsonProperty("name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

}
