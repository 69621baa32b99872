/*
 * Builds a RightInfo from a request context. It reads the user token named by the x-user-token
 * header, collects the token's resource entries and decides whether group filtering applies.
 * Callers without that header, holders of role 1 and tokens listing group "2" get isGroup false
 * and no group ids. Everyone else gets their role and group ids and the deal types asked for in
 * the deal-type header. Last of all come the group ids that the authorization service grants,
 * computed through RightInfoUtil.
 */
package com.huawei.dsoe.cbb.rightgroupsparser;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;
import com.huawei.cloudsop.common.tokenhelper.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class CheckGroupIdUtil {
    
    private static final String USER_KEY = "x-user-token";
    
    private static final String DEAL_TYPE = "deal-type";
    
    private static final String ACCESS = "base.resource.device.access";
    
    private static final String PATH_CONSTRAINT = "base.resource.device.path-constraint";
    
    private static final String SHARE = "base.resource.device.share";
    
    private static final Integer ROLE_ADMINISTRATORS = 1;
    
    private static final String ALL_RESOURCES = "2";
    
    private CheckGroupIdUtil() {
        
    }

    public static RightInfo getRightInfo(HttpContext context) throws ServiceException {
        RightInfo rightInfo = new RightInfo();
        if (context == null) {
            rightInfo.setIsGroup(false);
            return rightInfo;
        }
        // Only the header's presence is checked here; ContextUtil parses the token below and
        // raises ServiceException with status 400 if parsing fails.
        String tokenSignature = context.getHttpServletRequest().getHeader(USER_KEY);
        if (StringUtils.isEmpty(tokenSignature)) {
            rightInfo.setIsGroup(false);
            return rightInfo;
        }
        OMToken token = ContextUtil.getToken(context);
        // Resources are filled before the role and group checks, so the early administrator return
        // also carries them.
        rightInfo.setResourcs(getResources(token));
        List<Integer> roleIds = token.getRoleIds();
        if (CollectionUtils.isNotEmpty(roleIds)) {
            for (Integer roleId : roleIds) {
                // A role id equal to 1 anywhere in the list ends the method, whatever other roles
                // are present.
                if (ROLE_ADMINISTRATORS.equals(roleId)) {
                    rightInfo.setIsGroup(false);
                    return rightInfo;
                }
            }
        }
        // Role ids are stored only when no administrator role was found; they later become part of
        // the authorization URL.
        rightInfo.setRoleIds(roleIds);
        List<String> groupIds = token.getResourceGroups();
        if (CollectionUtils.isNotEmpty(groupIds)) {
            for (String groupId : groupIds) {
                // Group id "2" in any position turns group filtering off, so no remote permission
                // lookup is made for such users.
                if (ALL_RESOURCES.equals(groupId)) {
                    rightInfo.setIsGroup(false);
                    return rightInfo;
                }
            }
        }
        rightInfo.setGroupIds(groupIds);
        rightInfo.setIsGroup(true);
        // Deal types must be set before the next line, because getRightGroupIds reads them from
        // rightInfo together with the role and group ids.
        setDealType(context, rightInfo);
        rightInfo.setRightGroupIds(RightInfoUtil.getRightGroupIds(rightInfo));
        return rightInfo;
    }

    /**
     * Maps each comma-separated entry of the deal-type header to a permission code: operate to
     * access, query to path-constraint and share to share. Unknown entries are dropped and nothing
     * is trimmed, so "operate, query" yields only access. Duplicates are kept, so "share,share"
     * gives two share entries. An absent or empty header gives access and share.
     */
    private static void setDealType(HttpContext context, RightInfo rightInfo) {
        String dealType = context.getHttpServletRequest().getHeader(DEAL_TYPE);
        List<String> dealTypeList = new ArrayList<>();
        if (StringUtils.isEmpty(dealType)) {
            dealTypeList.add(ACCESS);
            dealTypeList.add(SHARE);
        } else {
            String[] dealTypes = dealType.split(",");
            for (String dealTypeEntry : dealTypes) {
                if ("operate".equals(dealTypeEntry)) {
                    dealTypeList.add(ACCESS);
                } else if ("query".equals(dealTypeEntry)) {
                    dealTypeList.add(PATH_CONSTRAINT);
                } else if ("share".equals(dealTypeEntry)) {
                    dealTypeList.add(SHARE);
                }
            }
        }
        rightInfo.setDealType(dealTypeList);
    }

    /**
     * Reads token.resources from the token map. Each key maps to a list of entries, and each
     * entry's source and groupId fields become one SourceEntity. The keys themselves are not kept,
     * and a missing field gives a null value. A null token map, or a resources value that is not a
     * map, gives an empty list.
     */
    private static List<SourceEntity> getResources(OMToken token) {
        List<SourceEntity> sources = new ArrayList<>();
        Map<String, Object> tokenMapObj = token.getTokenMapObj();
        if (null == tokenMapObj) {
            return sources;
        }
        // Builds the two-step path {"token", "resources"} for the nested lookup.
        String[] accessPaths = ("token" + '/' + "resources").split("/");
        Object resources = JsonUtil.getObjectByPath(tokenMapObj, accessPaths);
        if (!(resources instanceof Map)) {
            return sources;
        }
        Map<String, List<Map<String, String>>> resourceMaps = CastUtil.castMap(resources);
        for (Map.Entry<String, List<Map<String, String>>> entry : resourceMaps.entrySet()) {
            List<Map<String, String>> value = entry.getValue();
            if (CollectionUtils.isNotEmpty(value)) {
                for (Map<String, String> resourceMap : value) {
                    SourceEntity sourceEntity = new SourceEntity();
                    String source = resourceMap.get("source");
                    String groupId = resourceMap.get("groupId");
                    sourceEntity.setSource(source);
                    sourceEntity.setGroupId(groupId);
                    sources.add(sourceEntity);
                }
            }
        }
        return sources;
    }
}
