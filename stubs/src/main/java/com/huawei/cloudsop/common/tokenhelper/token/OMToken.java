/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the content of a user's sign-in token as a map, with the user's role ids (token/roles) and resource
 * group ids (token/resourceGroups) read from it.
 */
package com.huawei.cloudsop.common.tokenhelper.token;

import com.huawei.cloudsop.common.tokenhelper.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class OMToken {
    private final Map<String, Object> tokenMapObj;

    public OMToken(Map<String, Object> tokenMapObj) {
        this.tokenMapObj = tokenMapObj;
    }

    public Map<String, Object> getTokenMapObj() {
        return tokenMapObj;
    }

    public List<Integer> getRoleIds() {
        List<Integer> roleIds = new ArrayList<>();
        for (Object item : list("roles")) {
            if (item instanceof Number) {
                roleIds.add(((Number) item).intValue());
            } else if (item != null) {
                try {
                    roleIds.add(Integer.valueOf(item.toString().trim()));
                } catch (NumberFormatException e) {
                    // not a role id; skipped
                }
            }
        }
        return roleIds;
    }

    public List<String> getResourceGroups() {
        List<String> groups = new ArrayList<>();
        for (Object item : list("resourceGroups")) {
            if (item != null) {
                groups.add(item.toString());
            }
        }
        return groups;
    }

    private Collection<?> list(String name) {
        Object value = tokenMapObj == null ? null : JsonUtil.getObjectByPath(tokenMapObj, new String[] {"token", name});
        return value instanceof Collection ? (Collection<?>) value : new ArrayList<>();
    }
}
