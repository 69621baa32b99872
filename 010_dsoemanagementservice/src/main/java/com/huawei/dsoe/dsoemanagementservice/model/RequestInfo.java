/*
 * Records the state of one request as JSON. It holds identifiers for itself, its parent and its
 * service, the action and target state, start and finish times, timeout and rollback options, and
 * the request's URI, headers and body. It also holds progress, the result code, error text,
 * changed members and member request references. Jackson reads each key straight into its private
 * field and writes through the annotated getters. ServiceInformation nests an instance, and its
 * cascading validation reaches these constraints. All constraints here accept null, so only
 * present, non-null values are checked against their patterns and ranges.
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
 * Unknown keys are ignored. Because setters are not detected, deserialization assigns the fields
 * without calling them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class RequestInfo   {
  
  /**
   * id, parentID and serviceID share the 36-character hexadecimal UUID pattern. The full string
   * must match, and either letter case is allowed.
   */
  @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
  @Valid
  @JsonProperty("id")
  private String id = null;

  @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
  @Valid
  @JsonProperty("parentID")
  private String parentID = null;

  @Pattern(regexp = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
  @Valid
  @JsonProperty("serviceID")
  private String serviceID = null;

  /**
   * Must equal one of the four listed words exactly, with the case as written, so create in lower
   * case is rejected.
   */
  @Size(max = 30, min = 0)
  @Pattern(regexp = "Create|Modify|Delete|Synchronize")
  @Valid
  @JsonProperty("actionType")
  private String actionType = null;

  /**
   * The allowed values are the four settled states also listed for provisonState in
   * ServiceInformation, without the in-progress and failed forms.
   */
  @Size(max = 30, min = 0)
  @Pattern(regexp = "Designed|Provisioned|Terminated|Rollbacked")
  @Valid
  @JsonProperty("intentProvisonState")
  private String intentProvisonState = null;

  /**
   * reqStartTime and reqFiniTime are free text of up to 30 characters, and no date format is
   * enforced.
   */
  @Size(max = 30, min = 0)
  @Valid
  @JsonProperty("reqStartTime")
  private String reqStartTime = null;

  @Size(max = 30, min = 0)
  @Valid
  @JsonProperty("reqFiniTime")
  private String reqFiniTime = null;

  /**
   * The inclusive range is 60 to 1800, matching RecoverReq, and the default 600 validates.
   */
  @Min(60L) @Max(1800L) 
  @Valid
  @JsonProperty("reqTimeout")
  private Integer reqTimeout = 600;

  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("isAutoRollback")
  private String isAutoRollback = "false";

  /**
   * Defaults to None. Any other value must be exactly XVersionMode or YVersionMode.
   */
  @Size(max = 100, min = 0)
  @Pattern(regexp = "XVersionMode|YVersionMode|None")
  @Valid
  @JsonProperty("versionUpgradeMode")
  private String versionUpgradeMode = "None";

  /**
   * isForceRollback and toRecycleBin accept only the text true or false. isForceRollback defaults
   * to false and toRecycleBin to true.
   */
  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("isForceRollback")
  private String isForceRollback = "false";

  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("toRecycleBin")
  private String toRecycleBin = "true";

  /**
   * Limited to 255 characters, the same comment limit as the other request models.
   */
  @Size(max = 255, min = 0)
  @Valid
  @JsonProperty("reqComment")
  private String reqComment = null;

  /**
   * Kept as text of up to 1024 characters, with no URI syntax check.
   */
  @Size(max = 1024, min = 0)
  @Valid
  @JsonProperty("reqUri")
  private String reqUri = null;

  /**
   * reqHeader, reqBody and customizedParam are read through CustomFieldValueDeserialize and held
   * as JSON trees, with no schema check in this class.
   */
  @Valid
  @JsonProperty("reqHeader")
  @JsonDeserialize(using = CustomFieldValueDeserialize.class)
  private com.fasterxml.jackson.databind.JsonNode reqHeader = null;

  @Valid
  @JsonProperty("reqBody")
  @JsonDeserialize(using = CustomFieldValueDeserialize.class)
  private com.fasterxml.jackson.databind.JsonNode reqBody = null;

  @Valid
  @JsonProperty("customizedParam")
  @JsonDeserialize(using = CustomFieldValueDeserialize.class)
  private com.fasterxml.jackson.databind.JsonNode customizedParam = null;

  /**
   * Unlike the other text flags it has no default, so it stays null until it is set or read from
   * JSON.
   */
  @Size(max = 10, min = 0)
  @Pattern(regexp = "true|false")
  @Valid
  @JsonProperty("isFinished")
  private String isFinished = null;

  /**
   * The range is 0 to 100 inclusive, and the null default also passes.
   */
  @Min(0L) @Max(100L) 
  @Valid
  @JsonProperty("progress")
  private Integer progress = null;

  /**
   * Progress text is limited to 256 characters.
   */
  @Size(max = 256, min = 0)
  @Valid
  @JsonProperty("progressInfo")
  private String progressInfo = null;

  /**
   * Bounded to 100 through 600 inclusive, which covers the three-digit HTTP status codes.
   */
  @Min(100L) @Max(600L) 
  @Valid
  @JsonProperty("resultHTTPCode")
  private Integer resultHTTPCode = 0;

  /**
   * Error text may run to 65535 characters, far beyond the 255 allowed for reqComment.
   */
  @Size(max = 65535, min = 0)
  @Valid
  @JsonProperty("errorInfo")
  private String errorInfo = null;

  /**
   * Read through CustomFieldValueDeserialize like the request body.
   */
  @Valid
  @JsonProperty("changedMemberService")
  @JsonDeserialize(using = CustomFieldValueDeserialize.class)
  private com.fasterxml.jackson.databind.JsonNode changedMemberService = null;

  /**
   * Starts empty, so an absent key gives an empty list, while an explicit null in JSON replaces it
   * with null.
   */
  @Valid
  @JsonProperty("memberRequests")
  private List<String> memberRequests = new ArrayList<String>();

  /**
   * Has no custom deserializer, so Jackson's default JsonNode reading applies here, unlike the
   * other tree fields.
   */
  @Valid
  @JsonProperty("extendContext")
  private com.fasterxml.jackson.databind.JsonNode extendContext = null;

  /**
   * Get id
   * @return id
   **/
  @JsonProperty("id")
  public String getId() {
    return id;
  }

  /**
   * Setters store the value as given without checking it. The constraints are enforced only by a
   * validator.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Get parentID
   * @return parentID
   **/
  @JsonProperty("parentID")
  public String getParentID() {
    return parentID;
  }

  public void setParentID(String parentID) {
    this.parentID = parentID;
  }

  /**
   * Get serviceID
   * @return serviceID
   **/
  @JsonProperty("serviceID")
  public String getServiceID() {
    return serviceID;
  }

  public void setServiceID(String serviceID) {
    this.serviceID = serviceID;
  }

  /**
   * Get actionType
   * @return actionType
   **/
  @JsonProperty("actionType")
  public String getActionType() {
    return actionType;
  }

  public void setActionType(String actionType) {
    this.actionType = actionType;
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
   * Get reqStartTime
   * @return reqStartTime
   **/
  @JsonProperty("reqStartTime")
  public String getReqStartTime() {
    return reqStartTime;
  }

  public void setReqStartTime(String reqStartTime) {
    this.reqStartTime = reqStartTime;
  }

  /**
   * Get reqFiniTime
   * @return reqFiniTime
   **/
  @JsonProperty("reqFiniTime")
  public String getReqFiniTime() {
    return reqFiniTime;
  }

  public void setReqFiniTime(String reqFiniTime) {
    this.reqFiniTime = reqFiniTime;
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
   * Get versionUpgradeMode
   * @return versionUpgradeMode
   **/
  @JsonProperty("versionUpgradeMode")
  public String getVersionUpgradeMode() {
    return versionUpgradeMode;
  }

  public void setVersionUpgradeMode(String versionUpgradeMode) {
    this.versionUpgradeMode = versionUpgradeMode;
  }

  /**
   * Get isForceRollback
   * @return isForceRollback
   **/
  @JsonProperty("isForceRollback")
  public String getIsForceRollback() {
    return isForceRollback;
  }

  public void setIsForceRollback(String isForceRollback) {
    this.isForceRollback = isForceRollback;
  }

  /**
   * Get toRecycleBin
   * @return toRecycleBin
   **/
  @JsonProperty("toRecycleBin")
  public String getToRecycleBin() {
    return toRecycleBin;
  }

  public void setToRecycleBin(String toRecycleBin) {
    this.toRecycleBin = toRecycleBin;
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
   * Get reqUri
   * @return reqUri
   **/
  @JsonProperty("reqUri")
  public String getReqUri() {
    return reqUri;
  }

  public void setReqUri(String reqUri) {
    this.reqUri = reqUri;
  }

  /**
   * Get reqHeader
   * @return reqHeader
   **/
  @JsonProperty("reqHeader")
  public com.fasterxml.jackson.databind.JsonNode getReqHeader() {
    // Returns the stored tree itself, so edits to it change this object.
    return reqHeader;
  }

  public void setReqHeader(com.fasterxml.jackson.databind.JsonNode reqHeader) {
    this.reqHeader = reqHeader;
  }

  /**
   * Get reqBody
   * @return reqBody
   **/
  @JsonProperty("reqBody")
  public com.fasterxml.jackson.databind.JsonNode getReqBody() {
    return reqBody;
  }

  public void setReqBody(com.fasterxml.jackson.databind.JsonNode reqBody) {
    this.reqBody = reqBody;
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
   * Get isFinished
   * @return isFinished
   **/
  @JsonProperty("isFinished")
  public String getIsFinished() {
    return isFinished;
  }

  public void setIsFinished(String isFinished) {
    this.isFinished = isFinished;
  }

  /**
   * Get progress
   * @return progress
   **/
  @JsonProperty("progress")
  public Integer getProgress() {
    // Returns a boxed Integer, so a caller that unboxes it must handle the null default.
    return progress;
  }

  public void setProgress(Integer progress) {
    this.progress = progress;
  }

  /**
   * Get progressInfo
   * @return progressInfo
   **/
  @JsonProperty("progressInfo")
  public String getProgressInfo() {
    return progressInfo;
  }

  public void setProgressInfo(String progressInfo) {
    this.progressInfo = progressInfo;
  }

  /**
   * Get resultHTTPCode
   * @return resultHTTPCode
   **/
  @JsonProperty("resultHTTPCode")
  public Integer getResultHTTPCode() {
    return resultHTTPCode;
  }

  public void setResultHTTPCode(Integer resultHTTPCode) {
    this.resultHTTPCode = resultHTTPCode;
  }

  /**
   * Get errorInfo
   * @return errorInfo
   **/
  @JsonProperty("errorInfo")
  public String getErrorInfo() {
    return errorInfo;
  }

  public void setErrorInfo(String errorInfo) {
    this.errorInfo = errorInfo;
  }

  /**
   * Get changedMemberService
   * @return changedMemberService
   **/
  @JsonProperty("changedMemberService")
  public com.fasterxml.jackson.databind.JsonNode getChangedMemberService() {
    return changedMemberService;
  }

  public void setChangedMemberService(com.fasterxml.jackson.databind.JsonNode changedMemberService) {
    this.changedMemberService = changedMemberService;
  }

  /**
   * Get memberRequests
   * @return memberRequests
   **/
  @JsonProperty("memberRequests")
  public List<String> getMemberRequests() {
    // Returns the live list, so adding to it changes this request.
    return memberRequests;
  }

  public void setMemberRequests(List<String> memberRequests) {
    this.memberRequests = memberRequests;
  }

  /**
   * Get extendContext
   * @return extendContext
   **/
  @JsonProperty("extendContext")
  public com.fasterxml.jackson.databind.JsonNode getExtendContext() {
    return extendContext;
  }

  public void setExtendContext(com.fasterxml.jackson.databind.JsonNode extendContext) {
    this.extendContext = extendContext;
  }

}
