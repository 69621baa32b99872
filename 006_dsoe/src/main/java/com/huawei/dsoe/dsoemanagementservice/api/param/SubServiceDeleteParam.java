/*
 * Bundles the inputs of a sub-service delete request: service and sub-service identifiers, a
 * request ID, a timeout, a rollback flag, a comment and extra string parameters. Each setter
 * stores its argument unchanged and returns the same instance so calls chain; every field starts
 * null and nothing is validated.
 */
package com.huawei.dsoe.dsoemanagementservice.api.param;

public final  class SubServiceDeleteParam {
    private String serviceID;
    /**
     * Stored as one string, separate from l2SubServiceID below; this class does not relate or
     * check the two.
     */
    private String l2SubServices;
    private String l2SubServiceID;
    private String intentProvisonState;
    private String requestID;
    /**
     * The only non-string field; a boxed Integer, so an unset timeout reads back as null rather
     * than 0.
     */
    private Integer reqTimeout;
    /**
     * Held as a string, not a boolean, so which values count as true is left to whoever reads it.
     */
    private String autoRollback;
    private String reqComment;
    private String preDraftingImplID;
    private String customizedParam;

    public SubServiceDeleteParam setServiceID(String serviceID) {
        this.serviceID = serviceID;
        return this;
    }

    public SubServiceDeleteParam setL2SubServices(String l2SubServices) {
        this.l2SubServices = l2SubServices;
        return this;
    }

    public SubServiceDeleteParam setL2SubServiceID(String l2SubServiceID) {
        this.l2SubServiceID = l2SubServiceID;
        return this;
    }

    public SubServiceDeleteParam setIntentProvisonState(String intentProvisonState) {
        this.intentProvisonState = intentProvisonState;
        return this;
    }

    public SubServiceDeleteParam setRequestID(String requestID) {
        this.requestID = requestID;
        return this;
    }

    public SubServiceDeleteParam setReqTimeout(Integer reqTimeout) {
        this.reqTimeout = reqTimeout;
        return this;
    }

    /**
     * The autoRollback field is reached only through getIsAutoRollback and setIsAutoRollback, so a
     * lookup expecting getAutoRollback or setAutoRollback by field name will not find them.
     */
    public String getIsAutoRollback() {
        return autoRollback;
    }

    public SubServiceDeleteParam setIsAutoRollback(String isAutoRollback) {
        this.autoRollback = isAutoRollback;
        return this;
    }

    public SubServiceDeleteParam setReqComment(String reqComment) {
        this.reqComment = reqComment;
        return this;
    }

    public SubServiceDeleteParam setPreDraftingImplID(String preDraftingImplID) {
        this.preDraftingImplID = preDraftingImplID;
        return this;
    }

    public SubServiceDeleteParam setCustomizedParam(String customizedParam) {
        this.customizedParam = customizedParam;
        return this;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getL2SubServices() {
        return l2SubServices;
    }

    public String getL2SubServiceID() {
        return l2SubServiceID;
    }

    public String getIntentProvisonState() {
        return intentProvisonState;
    }

    public String getRequestID() {
        return requestID;
    }

    public Integer getReqTimeout() {
        return reqTimeout;
    }

    public String getReqComment() {
        return reqComment;
    }

    public String getPreDraftingImplID() {
        return preDraftingImplID;
    }

    public String getCustomizedParam() {
        return customizedParam;
    }
}
