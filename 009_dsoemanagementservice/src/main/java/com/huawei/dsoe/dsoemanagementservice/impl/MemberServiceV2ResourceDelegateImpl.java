/*
 * Lists and fetches member services. getMemberServiceList has two query modes. With a non-empty
 * ids string it loads exactly those services. Otherwise it runs a paged query by node type and
 * filter. A non-empty result is then passed through the query extension of the package derived
 * from its first element before CommonHandler converts it. getMemberService just delegates to
 * ServiceHandler.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.delegate.MemberServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class MemberServiceV2ResourceDelegateImpl implements MemberServiceV2ResourceDelegate {

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource
    @Lazy
    private ServiceHandler serviceHandler;

    @Resource
    @Lazy
    private QueryParamHandler queryParamHandler;
    @Override
    public BatchQueryResult getMemberServiceList(
        HttpContext context,
        String ids,
        String nodeType,
        String filter,
        Integer limit,
        Integer offset) throws ServiceException {

        // Written with its full name because the BatchQueryResult imported above is the model
        // class that this method returns.
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> queryResult;
        // When ids are given, nodeType, filter, limit and offset are all ignored and no paging
        // applies.
        if (StringUtils.isNotEmpty(ids)) {  // 按传入的ids查询
            // StringUtils.split drops empty tokens, so "a,,b," yields the two IDs a and b.
            String[] uuidList = StringUtils.split(ids, ",");
            List<ServiceInfo> serviceInfoList = serviceHandler.getMemberServiceList(Arrays.asList(uuidList));
            // The total is just the number of services found, so IDs that match nothing lower it.
            queryResult = new com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo>(serviceInfoList, serviceInfoList.size());

        } else {  // 按节点类型分页查询
            // Only limit and offset are set; the builder's other two arguments are null.
            BasicFilterParam basicFilterParam = new BasicFilterParamBuilder(limit, offset, null, null).build();
            SubServiceImplFilterParams filterParams = queryParamHandler.buildSubServiceImplFilterParams(context, nodeType, basicFilterParam, filter);
            queryResult = serviceHandler.queryMemberServiceListByNode(filterParams);
        }

        if (CollectionUtils.isNotEmpty(queryResult.getData())) {
            // The package name comes from the first service alone, and its extension then
            // processes the whole list. An empty result skips the extension entirely.
            String pkgName = ServiceTypeParser.buildPackageNameMaxVer(queryResult.getData().get(0));
            queryResult.setData(ExtensionUtil.executeQueryExtension(pkgName, queryResult.getData(), new TypeReference<List<ServiceInfo>>() {
            }));
        }

        // Converts the paged DAO result into the returned model BatchQueryResult.
        return commonHandler.convert(queryResult);
    }

    @Override
    public ServiceInformation getMemberService(HttpContext context, String serviceID) throws ServiceException {
        return serviceHandler.getMemberService(serviceID);
    }
}
