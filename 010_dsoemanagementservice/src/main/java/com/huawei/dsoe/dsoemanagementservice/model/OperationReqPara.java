/*
 * Carries the parameters of an operation request as JSON: a request ID, a comment, a timeout, an
 * auto-rollback flag, customized parameters and the members to include. Jackson fills the private
 * fields directly and serializes through the annotated getters. The Bean Validation annotations
 * act only when a validator checks the object, and every constraint here accepts null. Field
 * defaults stay in place whenever a key is absent.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.huawei.netmatrix.unicbb.util.json.CustomFieldValueDeserialize;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * Unknown keys are ignored and setters are not detected, so logic added to a setter would not run
 * while JSON is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)

public class OperationReqPara   {
  
  /**
   * The whole value must match the 8-4-4-4-12 hexadecimal layout, 36 characters in all. Either
   * letter case passes, and null passes because there is no NotNull.
   */
  @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
  @Valid
  @JsonProperty("requestID")
  private String requestID = null;

  @Size(max = 255, min = 0)
  @Valid
  @JsonProperty("reqComment")
  private String reqComment = null;

  /**
   * The inclusive range is 30 to 1800. The default 600 lies inside it, so an absent key validates.
   */
  @Min(30L) @Max(1800L) 
  @Valid
  @JsonProperty("reqTimeout")
  private Integer reqTimeout = 600;

  /**
   * This boolean is kept as text: only the exact strings true or false match, so True or 1 is
   * rejected.
   */
  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("isAutoRollback")
  private String isAutoRollback = "false";

  /**
   * Read through CustomFieldValueDeserialize and held as a JSON tree, with no schema check in this
   * class.
   */
  @Valid
  @JsonProperty("customizedParam")
  @JsonDeserialize(using = CustomFieldValueDeserialize.class)
  private com.fasterxml.jackson.databind.JsonNode customizedParam = null;

  /**
   * Follows the same true/false text rule as isAutoRollback, but defaults to true when the key is
   * absent.
   */
  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("includeAllMembers")
  private String includeAllMembers = "true";

  /**
   * Starts as an empty list, so a missing key yields an empty list, while an explicit JSON null
   * replaces it with null.
   */
  @Valid
  @JsonProperty("includeMemberList")
  private List<String> includeMemberList = new ArrayList<String>();

  /**
   * Get requestID
   * @return requestID
   **/
  @JsonProperty("requestID")
  public String getRequestID() {
    return requestID;
  }

  public void setRequestID(String requestID) {
    this.requestID = requestID;
  }

  /**
   * Get reqComment
   * @return reqComment
   **/
  @JsonProperty("reqComment")
  public String getReqComment() {
    return reqComment;
  }

  public void setReqComment(String reqComment) {
    this.reqComment = reqComment;
  }

  /**
   * Get reqTimeout
   * @return reqTimeout
   **/
  @JsonProperty("reqTimeout")
  public Integer getReqTimeout() {
    return reqTimeout;
  }

  public void setReqTimeout(Integer reqTimeout) {
    this.reqTimeout = reqTimeout;
  }

  /**
   * Get isAutoRollback
   * @return isAutoRollback
   **/
  @JsonProperty("isAutoRollback")
  public String getIsAutoRollback() {
    return isAutoRollback;
  }

  public void setIsAutoRollback(String isAutoRollback) {
    this.isAutoRollback = isAutoRollback;
  }

  /**
   * Get customizedParam
   * @return customizedParam
   **/
  @JsonProperty("customizedParam")
  public com.fasterxml.jackson.databind.JsonNode getCustomizedParam() {
    return customizedParam;
  }

  public void setCustomizedParam(com.fasterxml.jackson.databind.JsonNode customizedParam) {
    this.customizedParam = customizedParam;
  }

  /**
   * Get includeAllMembers
   * @return includeAllMembers
   **/
  @JsonProperty("includeAllMembers")
  public String getIncludeAllMembers() {
    return includeAllMembers;
  }

  public void setIncludeAllMembers(String includeAllMembers) {
    this.includeAllMembers = includeAllMembers;
  }

  /**
   * Get includeMemberList
   * @return includeMemberList
   **/
  @JsonProperty("includeMemberList")
  public List<String> getIncludeMemberList() {
    // Returns the live list, so a caller that adds to it changes this request.
    return includeMemberList;
  }

  public void setIncludeMemberList(List<String> includeMemberList) {
    this.includeMemberList = includeMemberList;
  }

}
