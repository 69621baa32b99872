/*
 * Computes the group ids a user may use for the requested rights, starting from an HTTP context.
 * The context must carry a request with a non-empty x-user-token header, and the user must not
 * hold role 1. Otherwise null is returned, meaning no group restriction. The requested RightsLevel
 * values are mapped to permission codes and passed, with the token's group and role ids, to
 * RightInfoUtil, which queries the authorization service.
 */
package com.huawei.dsoe.cbb.rightgroupsparser;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.cloudsop.common.tokenhelper.token.OMToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 获取有权限的群组ID
 */
public final class RightGroupsParserUtil {
    
    private static final Integer ROLE_ADMINISTRATORS = 1;
    
    private static final String X_USER_TOKEN = "x-user-token";
    
    private static final String ACCESS = "base.resource.device.access";
    
    private static final String PATH_CONSTRAINT = "base.resource.device.path-constraint";
    
    private static final String SHARE = "base.resource.device.share";
    
    private RightGroupsParserUtil() {
        
    }

    /**
     * @param rights
     *            查询权限枚举 null表示所有资源
     * @param context
     *            上下文
     * @return 当context没有用户信息时返回null； 如果用户是系统管理员，返回null
     */
    public static List<String> getRightGroups(Set<RightsLevel> rights, HttpContext context) throws ServiceException {
        if (!validateHttpContext(context)) {
            return null;
        }
        OMToken token = ContextUtil.getToken(context);
        // A null token gives null group and role ids; with null group ids RightInfoUtil finds no
        // batches and returns an empty list.
        List<String> groupIds = null != token ? token.getResourceGroups() : null;
        List<Integer> roleIds = null != token ? token.getRoleIds() : null;
        List<String> dealTypes = new ArrayList<>();
        // A null or empty set means access and share, the same default CheckGroupIdUtil uses for a
        // missing deal-type header. Because the input is a Set of distinct levels, each code
        // appears at most once.
        if (CollectionUtils.isEmpty(rights)) {
            dealTypes.add(ACCESS);
            dealTypes.add(SHARE);
        } else {
            rights.forEach(rightsLevel -> {
                switch (rightsLevel) {
                case OPERATE:
                    dealTypes.add(ACCESS);
                    break;
                case QUERY:
                    dealTypes.add(PATH_CONSTRAINT);
                    break;
                case SHARE:
                    dealTypes.add(SHARE);
                    break;
                default:
                    break;
                }
            });
        }
        return RightInfoUtil.getRightGroupIds(groupIds, roleIds, dealTypes);
    }
    
    private static boolean validateHttpContext(HttpContext context) throws ServiceException {
        // The checks run left to right, so the request and header must be present before isAdmin
        // parses the token.
        return context != null && context.getHttpServletRequest() != null
                && StringUtils.isNotEmpty(context.getHttpServletRequest().getHeader(X_USER_TOKEN))
                && !isAdmin(context);
    }

    /**
     * @return a boolean. 判断当前用户是否为系统用户.
     */
    public static boolean isAdmin(HttpContext httpContext) throws ServiceException {
        // Returns true only when some role id equals 1; a null token or an empty role list counts
        // as not admin.
        OMToken token = ContextUtil.getToken(httpContext);
        if (null == token) {
            return false;
        }
        List<Integer> roleIds = token.getRoleIds();
        if (!CollectionUtils.isEmpty(roleIds)) {
            for (Integer roleId : roleIds) {
                if (ROLE_ADMINISTRATORS.equals(roleId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
