package com.huawei.dsoe.dsoemanagementservice.common.parser;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.rightgroupsparser.RightGroupsParserUtil;
import com.huawei.dsoe.cbb.rightgroupsparser.RightsLevel;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;
import com.huawei.netmatrix.unicbb.restclient.resthelper.request.HttpContextUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpRequestParser {
    private static final String USER_TOKEN_PARAMNAME = "x-user-token";

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpRequestParser.class);

    // If the user's groups contain group 2, the user is treated as an administrator
    private static final String ADMIN_GROUP_ID = "2";

    private HttpRequestParser() {
    }

    /**
     * <p>Get the user rights information from the HttpCotext object and construct a UserInfoParam object for hidden use in the future.<br> When the user has administrative privileges, null is returned.
     * </p>
     *
     * @param httpContext httpContext
     * @return {@link UserInfoParam}
     * @throws ServiceException If getRightGroups fails
     */
    public static UserInfoParam extractUserInfoParam(final HttpContext httpContext) throws ServiceException {
        if (null == httpContext) {
            return null;
        }
        String userToken = httpContext.getHttpServletRequest().getHeader(USER_TOKEN_PARAMNAME);
        if (StringUtils.isEmpty(userToken)) {
            LOGGER.info("userToken is empty, will ignore.");
            return null;
        }
        if (RightGroupsParserUtil.isAdmin(httpContext)) {
            LOGGER.info("Admin user, will ignore right process.");
            return null;
        }
        Set<RightsLevel> operateRights = new HashSet<>();
        operateRights.add(RightsLevel.OPERATE);
        List<String> operateGroupIds = RightGroupsParserUtil.getRightGroups(operateRights, httpContext);

        Set<RightsLevel> shareRights = new HashSet<>();
        shareRights.add(RightsLevel.SHARE);
        List<String> shareGroupIds = RightGroupsParserUtil.getRightGroups(shareRights, httpContext);

        removeDuplicate(operateGroupIds, shareGroupIds);

        if (checkAdminGroupId(operateGroupIds, shareGroupIds)) {
            LOGGER.warn("Admin Group Id exist, will ignore.");
            return null;
        }

        UserInfoParam userInfoParam = new UserInfoParam();
        if (CollectionUtils.isNotEmpty(operateGroupIds)) {
            userInfoParam.setOperateGroupIds(operateGroupIds);
        }

        if (CollectionUtils.isNotEmpty(shareGroupIds)) {
            userInfoParam.setShareGroupIds(shareGroupIds);
        }
        LOGGER.warn("User operateGroupIds: {}, shareGroupIds:{}.", JsonUtil.toJson(operateGroupIds),
                JsonUtil.toJson(shareGroupIds));
        return userInfoParam;
    }

    /**
     * <p>
     * Get the user name from the HttpContext object
     * </p>
     *
     * @param httpContext httpContext
     * @return user name
     * @throws ServiceException if getting the user name fails
     */
    public static String extractUserName(final HttpContext httpContext) throws ServiceException {
        return HttpContextUtil.getUserName(httpContext);
    }

    private static boolean checkAdminGroupId(List<String> operateGroupIds, List<String> shareGroupIds) {
        return (CollectionUtils.isNotEmpty(operateGroupIds) && operateGroupIds.contains(ADMIN_GROUP_ID))
                || (CollectionUtils.isNotEmpty(shareGroupIds) && shareGroupIds.contains(ADMIN_GROUP_ID));
    }

    /**
     * <p> remove groups that are already operate groups from the share groups.
     * </p>
     *
     * @param operateGroupIds operateGroupIds
     * @param shareGroupIds shareGroupIds
     */
    private static void removeDuplicate(List<String> operateGroupIds, List<String> shareGroupIds) {
        if (CollectionUtils.isEmpty(operateGroupIds) || CollectionUtils.isEmpty(shareGroupIds)) {
            return;
        }
        Collection<String> collection = CollectionUtils.removeAll(shareGroupIds, operateGroupIds);
        shareGroupIds.clear();
        shareGroupIds.addAll(collection);
    }
}
