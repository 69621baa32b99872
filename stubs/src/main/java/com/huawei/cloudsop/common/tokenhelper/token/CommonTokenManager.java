/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * reads the user's token from a request (header "x-user-token"). There is no sign-in service here to
 * check it with: this plain stand-in takes the token text as the JSON of the token's content
 * ({"token": {"roles": [...], "resourceGroups": [...], "resources": {...}}}).
 */
package com.huawei.cloudsop.common.tokenhelper.token;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.cloudsop.common.tokenhelper.exception.AuthServiceException;
import com.huawei.cloudsop.common.tokenhelper.util.json.JsonUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class CommonTokenManager {
    private static final String USER_TOKEN_HEADER = "x-user-token";

    private static final CommonTokenManager INSTANCE = new CommonTokenManager();

    private CommonTokenManager() {
    }

    public static CommonTokenManager getInstanse() {
        return INSTANCE;
    }

    public OMToken parserOMToken(HttpServletRequest request) throws AuthServiceException {
        String token = request == null ? null : request.getHeader(USER_TOKEN_HEADER);
        if (token == null || token.isBlank()) {
            throw new AuthServiceException("no user token in the request");
        }
        try {
            Map<String, Object> content = JsonUtil.unMarshal(token, new TypeReference<Map<String, Object>>() {
            });
            if (content == null) {
                throw new AuthServiceException("empty user token");
            }
            return new OMToken(content);
        } catch (IOException e) {
            throw new AuthServiceException("unreadable user token", e);
        }
    }
}
