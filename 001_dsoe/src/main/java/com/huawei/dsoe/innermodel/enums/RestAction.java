/*
 * Five HTTP verbs, plus a lookup from a method string.
 */
package com.huawei.dsoe.innermodel.enums;

import org.apache.commons.lang3.StringUtils;

public enum RestAction {
    GET,
    POST,
    DELETE,
    PUT,
    PATCH;

    /**
     * Matches ignoring case through StringUtils, so "post" gives POST; null or unknown input
     * returns null, which callers must check.
     */
    public static RestAction getRestAction(String method) {
        for (RestAction restAction : RestAction.values()) {
            if (StringUtils.equalsIgnoreCase(restAction.name(), method)) {
                return restAction;
            }
        }
        return null;
    }
}
