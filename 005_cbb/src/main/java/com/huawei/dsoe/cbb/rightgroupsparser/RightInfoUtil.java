/*
 * Asks the remote authorization service which of a user's group ids grant each requested deal
 * type. Group ids go out in batches of at most 100, each as one PUT to the operations URL with the
 * user's role ids appended. The boolean answers are matched to the ids by position. Deal types are
 * tried in list order, and a group granted for one type is left out of the queries for later
 * types. The result therefore lists granted ids in the order of the type that first granted them.
 */
package com.huawei.dsoe.cbb.rightgroupsparser;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.json.JsonUtil;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RightInfoUtil {
    
    /**
     * The role string is appended directly after the trailing slash; with no roles the URL ends at
     * that slash.
     */
    private static final String OPERATE_URL = "/rest/plat/priv/v1/operations/auth/";
    
    private static final String SVCNAME = "SMLogLicService";
    
    /**
     * The largest number of group ids sent in one request.
     */
    private static final int BATCH_GET_ID_BIGSIZE = 100;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(RightInfoUtil.class);
    
    private RightInfoUtil() {
        
    }
    
    /**
     * 计算拥有权限的群组ID
     */
    public static List<String> getRightGroupIds(RightInfo rightInfo) throws ServiceException {
        List<String> groupIds = rightInfo.getGroupIds();
        List<Integer> roleIds = rightInfo.getRoleIds();
        List<String> dealTypes = rightInfo.getDealType();
        return getRightGroupIds(groupIds, roleIds, dealTypes);
    }
    
    /**
     * 计算拥有权限的群组ID
     */
    public static List<String> getRightGroupIds(List<String> groupIds, List<Integer> roleIds, List<String> dealTypes) throws ServiceException {
        List<String> rightGroupIds = new ArrayList<>();
        String roles = convertRoleId(roleIds);
        String url = OPERATE_URL + roles;
        List<String> groupIdTempList = groupIds;
        // Each round asks only about ids denied in earlier rounds. With groups [a, b] and types
        // [access, share], if access grants a, the share round sends only b.
        for (String dealType : dealTypes) {
            List<String> remainGroupId = new ArrayList<>();
            List<List<String>> subGroupIds = splitList(groupIdTempList, BATCH_GET_ID_BIGSIZE);
            for (List<String> subGroupId : subGroupIds) {
                List<Boolean> operationsResult = getOperationsResult(subGroupId, url, dealType);
                // The reply is read by index, so the service is expected to return one boolean per
                // sent id, in the same order.
                for (int i = 0; i < operationsResult.size(); i++) {
                    if (operationsResult.get(i)) {
                        rightGroupIds.add(subGroupId.get(i));
                    } else {
                        remainGroupId.add(subGroupId.get(i));
                    }
                }
            }
            // Denied ids carry over to the next deal type; granted ones are already in the result.
            groupIdTempList = remainGroupId;
        }
        return rightGroupIds;
    }
    
    /**
     * Sends one PUT with a credential per group id for this deal type and expects a JSON boolean
     * array back. A non-200 status raises ServiceException. Parse or argument failures are logged
     * and every id of the batch is reported as denied.
     */
    private static List<Boolean> getOperationsResult(List<String> subGroupIds, String url, String dealType) throws ServiceException {
        List<Boolean> operationsResult = new ArrayList<>(subGroupIds.size());
        try {
            RestfulParametes restfulParametes = new RestfulParametes();
            restfulParametes.putHttpContextHeader("Content-Type", "application/json;charset=UTF-8");
            restfulParametes.putHttpContextHeader("Accept", "application/json");
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("deviceSetAccess", "true");
            restfulParametes.setParamMap(paramMap);
            List<MoAuthCredit> moAuthCreditList = new ArrayList<>(subGroupIds.size());
            for (String subGroupId : subGroupIds) {
                // Each credential pairs one group id with this round's deal type.
                MoAuthCredit moAuthCredit = new MoAuthCredit(subGroupId, dealType);
                moAuthCreditList.add(moAuthCredit);
            }
            restfulParametes.setRawData(JsonUtil.marshal(moAuthCreditList));
            RestfulResponse response = new RestAdapter(RestfulFactory.getRestInstance()).put(url, restfulParametes);
            if (response.getStatus() != 200) {
                LOGGER.error("The service SMLogLicService is bad!, http status code is:{}", response.getStatus());
                throw new ServiceException("authentication.permission_denied",
                        SVCNAME, new Object[] { "put", url,
                                response.getStatus() });
            }
            operationsResult = JsonUtil.unMarshal(response.getResponseContent(), new TypeReference<List<Boolean>>() {});
        } catch (IllegalArgumentException | IOException e1) {
            LOGGER.error("Query operations failed!");
            operationsResult = new ArrayList<>(Collections.nCopies(subGroupIds.size(), Boolean.FALSE));
        }
        return operationsResult;
    }
    
    /**
     * Cuts the list into consecutive sublists of at most maxSize elements by ceiling division. For
     * example, 250 ids with maxSize 100 give count 2, raised to 3, and cover 0-100, 100-200 and
     * 200-250. The pieces are subList views of the input. A null or empty list gives an empty
     * result. maxSize must be positive, because zero makes the division throw ArithmeticException.
     */
    public static <T> List<List<T>> splitList(List<T> list, int maxSize) throws ServiceException {
        if (list == null) {
          return Collections.emptyList();
        }
        int count = list.size() / maxSize;
        if((count * maxSize) < list.size()) {
            count += 1;
        }
        List<List<T>> rst = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int toIndex = (i + 1) * maxSize;
            toIndex = toIndex > list.size() ? list.size() : toIndex;
            rst.add(list.subList(i * maxSize, toIndex));
        }
        return rst;
    }
    
    /**
     * Joins role ids with '&' and adds no trailing separator, so [1, 4, 9] gives "1&4&9". A null
     * or empty list gives an empty string.
     */
    private static String convertRoleId(List<Integer> roleIds) {
        String roles = "";
        if (CollectionUtils.isNotEmpty(roleIds)) {
            StringBuilder roleBuilder = new StringBuilder();
            int length = roleIds.size() - 1;
            for (int i = 0; i <= length; i++) {
                roleBuilder.append(roleIds.get(i));
                if (i != length) {
                    roleBuilder.append('&');
                }
            }
            roles = roleBuilder.toString();
        }
        return roles;
    }

}
