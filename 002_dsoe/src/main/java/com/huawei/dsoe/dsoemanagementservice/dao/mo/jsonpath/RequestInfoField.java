/*
 * Enumerates the field names of a request record, with each constant carrying the string used for
 * that field. The Jackson @JsonProperty label on each constant is the same string, so JSON and
 * getName agree. toString returns that string rather than the constant name, so concatenation and
 * logs show the field name. fromName turns a string back into a constant by a linear scan over
 * values().
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import org.apache.commons.lang3.StringUtils;

public enum RequestInfoField {
    @JsonProperty("id") ID("id"),
    @JsonProperty("serviceID") SERVICEID("serviceID"),
    @JsonProperty("actionType") ACTIONTYPE("actionType"),
    @JsonProperty("reqStartTime") REQSTARTTIME("reqStartTime"),
    @JsonProperty("reqFiniTime") REQFINITIME("reqFiniTime"),
    @JsonProperty("reqTimeout") REQTIMEOUT("reqTimeout"),
    @JsonProperty("isAutoRollback") ISAUTOROLLBACK("isAutoRollback"),
    @JsonProperty("reqComment") REQCOMMENT("reqComment"),
    @JsonProperty("reqUri") REQURI("reqUri"),
    @JsonProperty("isFinished") ISFINISHED("isFinished"),
    @JsonProperty("progress") PROGRESS("progress"),
    @JsonProperty("resultHTTPCode") RESULTHTTPCODE("resultHTTPCode");

    /**
     * Matches exactly and case-sensitively through StringUtils.equals. An unknown or null name
     * returns null instead of throwing, unlike ServiceInfoField.fromName, so callers must check
     * the result. Example: "progress" gives PROGRESS, while "Progress" gives null.
     */
    public static RequestInfoField fromName(String name) throws ServiceException {
        for (RequestInfoField requestInfoField : values()) {
            if (StringUtils.equals(requestInfoField.getName(), name)) {
                return requestInfoField;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    private final String name;

    RequestInfoField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Repeats the enum's strings as compile-time constants; nothing links them, so a field added
     * or renamed above must be changed here too.
     */
    public static class Constants {
        public static final String SERVICE_ID = "serviceID";
        public static final String ACTION_TYPE = "actionType";
        public static final String REQ_START_TIME = "reqStartTime";
        public static final String REQ_FINI_TIME = "reqFiniTime";
        public static final String REQ_TIMEOUT = "reqTimeout";
        public static final String IS_AUTO_ROLLBACK = "isAutoRollback";
        public static final String REQ_COMMENT = "reqComment";
        public static final String REQ_URI = "reqUri";
        public static final String IS_FINISHED = "isFinished";
        public static final String PROGRESS = "progress";
        public static final String RESULT_HTTPCODE = "resultHTTPCode";
        public static final String ID = "id";
    }
}
