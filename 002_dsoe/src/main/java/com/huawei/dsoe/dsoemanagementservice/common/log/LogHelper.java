/*
 * Builds one-line log prefixes of the form "srid:" + service id + ',' + request id, sometimes
 * followed by an action type or the whole request as JSON, and writes them at info level. The
 * object overloads read the ids from ServiceInfo or ServiceReqPara and fall back to the literal
 * "null" for both ids when the object itself is null. The Logger overloads put the caller's tips
 * and a colon in front, and they build the string only when info logging is enabled.
 */
package com.huawei.dsoe.dsoemanagementservice.common.log;

import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqParaWrapper;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Objects;

import org.slf4j.Logger;

/**
 * 日志生成类
 * <p>日志信息：srid:srcID,requestID,[otherInfo]
 */
public final class LogHelper {

    private static final String SRID = "srid:";

    private static final String NULL = "null";

    private static final char SEPARATOR = ',';

    private static final char COLON = ':';

    private LogHelper() {
    }

    /**
     * Two-field form: ("s1", "r9") gives "srid:s1,r9", and a null argument is concatenated as
     * "null".
     */
    public static String log(String serviceID, String requestID) {
        return SRID +
                serviceID +
                SEPARATOR +
                requestID;
    }

    /**
     * Three-field form, used only by the ServiceInfo overload, which adds the action type after a
     * second comma, e.g. "srid:s1,r9,A".
     */
    private static String log(String serviceID, String requestID, String action) {
        return SRID +
                serviceID +
                SEPARATOR +
                requestID +
                SEPARATOR +
                action;
    }

    /**
     * A null serviceInfo gives "srid:null,null" with no action field. A missing request info puts
     * "null" in both the request id and the action, while the service id is still read from
     * serviceInfo.
     */
    public static String log(ServiceInfo serviceInfo) {
        if (Objects.isNull(serviceInfo)) {
            return log(NULL, NULL);
        }
        String serviceID = serviceInfo.getId();
        String requestID = serviceInfo.getRequestInfo() == null ? NULL :
                serviceInfo.getRequestInfo().getId();
        String action = serviceInfo.getRequestInfo() == null ? NULL :
                serviceInfo.getRequestInfo().getActionType();

        return log(serviceID, requestID, action);
    }

    public static String log(ServiceReqPara req) {
        if (Objects.isNull(req)) {
            return log(NULL, NULL);
        }
        // The service id comes through ServiceReqParaWrapper rather than straight from req.
        String serviceID = new ServiceReqParaWrapper(req).getId();
        String requestID = req.getRequestID();

        return log(serviceID, requestID);
    }

    /**
     * Uses the service id the caller supplies and appends the whole request serialized by
     * JsonUtil.toJsonWithNull, so the line can be long. A null req gives "srid:null,null" with no
     * JSON.
     */
    public static String log(String serviceID, ServiceReqPara req) {
        if (Objects.isNull(req)) {
            return log(NULL, NULL);
        }
        String requestID = req.getRequestID();

        //catalog请求详细信息
        StringBuffer sb = new StringBuffer(SRID)
                .append(serviceID)
                .append(SEPARATOR)
                .append(requestID)
                .append(SEPARATOR)
                .append(JsonUtil.toJsonWithNull(req));

        return sb.toString();
    }


    public static void log(Logger logger, String tips, String serviceID, String requestID) {
        // The isInfoEnabled check skips the concatenation when info is off; with tips "start" the
        // line reads "start:srid:s1,r9".
        if (logger.isInfoEnabled()) {
            logger.info(tips + COLON + log(serviceID, requestID));
        }
    }

    public static void log(Logger logger, String tips, ServiceInfo serviceInfo) {
        if (logger.isInfoEnabled()) {
            logger.info(tips + COLON + log(serviceInfo));
        }
    }

    public static void log(Logger logger, String tips, ServiceReqPara req) {
        if (logger.isInfoEnabled()) {
            logger.info(tips + COLON + log(req));
        }
    }
}
