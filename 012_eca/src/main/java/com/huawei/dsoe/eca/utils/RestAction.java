package com.huawei.dsoe.eca.utils;

import com.huawei.dsoe.cbb.exception.InnerServiceException;

import org.apache.commons.lang3.StringUtils;

public enum RestAction {
    /**
     * The enum Get
     */
    GET,
    /**
     * The enum POST
     */
    POST,
    /**
     * The enum DELETE
     */
    DELETE,
    /**
     * The enum PUT
     */
    PUT,
    /**
     * The enum PATCH
     */
    PATCH;

    /**
     * Gets rest action.
     * @param method the rest api method
     * @return the rest action
     * @throws InnerServiceException the service exception
     */
    public static RestAction getRestAction(String method) throws InnerServiceException {
        // The match ignores case, so "get" and "Get" both give GET. A null or unknown verb never
        // matches and falls through to the exception.
        for (RestAction restAction : RestAction.values()) {
            if (StringUtils.equalsIgnoreCase(restAction.name(), method)) {
                return restAction;
            }
        }
        throw new InnerServiceException("closedloop.eca.enum_out_of_range.error", "rest method", method);
    }
}
