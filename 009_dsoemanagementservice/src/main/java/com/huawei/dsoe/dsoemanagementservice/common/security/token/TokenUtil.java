/*
 * Picks the auth token and header name for outbound calls to a URI, both only when SIA
 * authentication is enabled in the system environment; otherwise each method logs a warning and
 * returns null. getToken hands the URI to SIAInterfaceImpl. getTokenKey looks up the configured
 * type of the target service: "sia" maps to x-access-token and "iam" to x-auth-token, ignoring
 * case. An unknown URI or any other type gives null.
 */
package com.huawei.dsoe.dsoemanagementservice.common.security.token;

import com.huawei.cloudsop.common.tokenhelper.jwt.SIAInterfaceImpl;
import com.huawei.cloudsop.common.tokenhelper.jwt.ServiceConfig;
import com.huawei.cloudsop.common.tokenhelper.jwt.ServiceUrlConfig;
import com.huawei.cloudsop.common.tokenhelper.util.env.SysEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Token related util.
 */
public final class TokenUtil {
    /**
     * HTTP_HEAD_TOKEN
     */
    public static final String X_AUTH_TOKEN = "X-Auth-Token" ;

    /**
     * HTTP_TENANT_HEAD
     */
    public static final String TENANT_HEAD_NAME = "X-Tenant-Id" ;

    private static final Logger LOGGER = LoggerFactory.getLogger(TokenUtil.class);

    private static final String SIA_TYPE = "sia";

    private static final String IAM_TYPE = "iam";

    /**
     * HTTP header names are case-insensitive, so this lower-case name refers to the same header as
     * X_AUTH_TOKEN.
     */
    private static final String IAM_TOKEN = "x-auth-token";

    private static final String SIA_TOKEN = "x-access-token";


    private TokenUtil() {

    }

    /**
     * getToken
     * @param uri uri
     * @return token value
     */
    public static String getToken(String uri) {
        if (!SysEnvironment.isEnableSIAAuth()) {
            LOGGER.warn("No SIA Auth configured");
            return null;
        }
        // Callers must handle null here, since a disabled SIA setup returns null above.
        return SIAInterfaceImpl.getToken(uri);
    }

    /**
     * getTokenKey
     * @param uri uri
     * @return token key
     */
    public static String getTokenKey(String uri) {
        if (!SysEnvironment.isEnableSIAAuth()) {
            LOGGER.warn("No SIA Auth configured");
            return null;
        }

        // Null when the URI has no entry in the ServiceUrlConfig singleton, which leads to the
        // null return below.
        ServiceConfig serviceConfig = ServiceUrlConfig.getInstance().getUrlInfo(uri);
        if (serviceConfig == null) {
            LOGGER.error("failed to get service_url_config by uri {}", uri);
            return null;
        }

        // The comparison ignores case, so a type of "SIA" or "Iam" also matches.
        if (serviceConfig.getType().equalsIgnoreCase(SIA_TYPE)) {
            return SIA_TOKEN;
        } else if (serviceConfig.getType().equalsIgnoreCase(IAM_TYPE)) {
            return IAM_TOKEN;
        } else {
            LOGGER.error("Not supported type {}", serviceConfig.getType());
            return null;
        }
    }
}
