/*
 * Describes a recovery request as JSON: a required recovery policy plus an optional request ID,
 * comment, timeout and auto-rollback flag. Jackson binds it through the private fields. The
 * constraints apply only when a validator checks the object.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)

public class RecoverReq   {
  
  /**
   * This is the only NotNull field in the class, so validation fails when the key is missing or
   * null. The value must be exactly intent-recover or complete-recover, which are 14 and 16
   * characters, both within the limit of 20.
   */
  @Size(max = 20, min = 0)
  @Pattern(regexp = "intent-recover|complete-recover")
  @NotNull

  @Valid
  @JsonProperty("recoverPolicy")
  private String recoverPolicy = null;

  /**
   * The UUID pattern fixes the length at exactly 36, the size bound's upper limit, so the pattern
   * alone decides. Null still passes.
   */
  @Size(max = 36, min = 1)
  @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
  @Valid
  @JsonProperty("requestID")
  private String requestID = null;

  @Size(max = 255, min = 0)
  @Valid
  @JsonProperty("reqComment")
  private String reqComment = null;

  /**
   * The lower bound here is 60, not 30 as in OperationReqPara. The default 600 fits both ranges.
   */
  @Min(60L) @Max(1800L) 
  @Valid
  @JsonProperty("reqTimeout")
  private Integer reqTimeout = 600;

  /**
   * Only the exact text true or false matches, and the default is false.
   */
  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("isAutoRollback")
  private String isAutoRollback = "false";

  /**
   * Get recoverPolicy
   * @return recoverPolicy
   **/
  @JsonProperty("recoverPolicy")
  public String getRecoverPolicy() {
    return recoverPolicy;
  }

  public void setRecoverPolicy(String recoverPolicy) {
    this.recoverPolicy = recoverPolicy;
  }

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

}
