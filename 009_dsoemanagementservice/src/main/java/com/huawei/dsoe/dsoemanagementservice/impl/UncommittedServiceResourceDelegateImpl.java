/*
 * Serves uncommitted services and their drafting implementation nodes. Service lists and single
 * reads come from UncommittedServiceHandler and have their intent masked by
 * ServiceInfoPrivacyProtector. Each service is then passed through the query extension for its own
 * package name, unlike the sub-service node list, where the first node picks one extension for the
 * whole page. The drafting-node query and statistics follow the sub-service versions but read the
 * designed implementation list; they apply node masking only and run no extension.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.SubServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.delegate.UncommittedServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.UncommittedServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ImplInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Descroption:待下单业务的接口实现类
 *
 */
@Component
@Lazy
public class UncommittedServiceResourceDelegateImpl implements UncommittedServiceResourceDelegate {

    @Resource
    @Lazy
    private UncommittedServiceHandler uncommittedServiceHandler;

    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource
    @Lazy
    private QueryParamHandler queryParamHandler;

    @Resource
    @Lazy
    private SubServiceDao subServiceDao;

    /**
     * {@link UncommittedServiceResourceDelegate#getUncommittedServiceList(HttpContext, Integer, Integer, String, String, String)}
     */
    public BatchQueryResult getUncommittedServiceList(HttpContext context,
                                                      Integer limit,
                                                      Integer offset,
                                                      String sort,
                                                      String sortType,
                                                      String filter) throws ServiceException {
        // Gathers limit, offset, sort field and sort direction into base paging parameters.
        BasicFilterParam basicFilterParam = new BasicFilterParamBuilder(limit, offset, sort, sortType).build();
        FilterParams filterParams = queryParamHandler.buildFilterParams(basicFilterParam, filter, false, null);
        // The dao page type is written in full because the model BatchQueryResult of the same name
        // is imported and is what this method returns.
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> result =
                uncommittedServiceHandler.getUncommittedServiceListV2(filterParams, true);
        // Masking runs before the extensions, so each extension only receives masked intent.
        ServiceInfoPrivacyProtector.processServiceIntent(result.getData());

        // 利用扩展点对查询结果进行处理
        List<ServiceInfo> clearServiceInfos = new ArrayList<>();
        // Each service resolves its own package name, so one page can mix extensions from
        // different packages.
        for (ServiceInfo serviceInfo : result.getData()) {
            String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
            clearServiceInfos.add(ExtensionUtil.executeQueryExtension(pkgName, serviceInfo, ServiceInfo.class));
        }
        // The extended services replace the data in their original order, one output for each
        // input.
        result.setData(clearServiceInfos);
        // Converts the dao page result into the model BatchQueryResult that the interface returns.
        return commonHandler.convert(result);
    }

    /**
     * {@link UncommittedServiceResourceDelegate#getUncommittedService(HttpContext, String, String)}
     */
    @Override
    public ServiceInfo getUncommittedService(HttpContext context,
                                             String serviceID,
                                             String isSimple) throws ServiceException {
        ServiceInfo serviceInfo;
        // Boolean.parseBoolean accepts only "true" in any letter case; null or any other text
        // selects the full read.
        if (Boolean.parseBoolean(isSimple)) {
            serviceInfo = uncommittedServiceHandler.getSimpleUncommittedService(serviceID);
        } else {
            serviceInfo = uncommittedServiceHandler.getUncommittedService(serviceID);
        }
        // The same masking and per-package extension as the list is applied to a single service.
        ServiceInfoPrivacyProtector.processServiceIntent(serviceInfo);
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        return ExtensionUtil.executeQueryExtension(pkgName, serviceInfo, ServiceInfo.class);
    }

    /**
     * Works like the sub-service implementation query but reads the designed implementation list,
     * and the masked nodes are converted without an extension step.
     */
    public BatchSubServiceQueryResult getDraftingImplNodes(HttpContext context, String nodeType, String filter,
                                                           Integer limit, Integer offset, String sort,
                                                           String sortType,
                                                           Boolean needCount) throws ServiceException {
        BasicFilterParam basicFilterParam = new BasicFilterParamBuilder(limit, offset, sort, sortType).build();
        // The node type and the filter string both go into the filter parameters along with the
        // paging.
        SubServiceImplFilterParams filterParams =
                queryParamHandler.buildSubServiceImplFilterParams(context, nodeType, basicFilterParam, filter);
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<JsonNode> queryResult =
                subServiceDao.getServiceDesignedImplList(filterParams, needCount);

        ImplInfoPrivacyProtector.processNodeInstance(queryResult.getData());

        return commonHandler.convertToSubServiceQueryResult(queryResult);
    }

    /**
     * A null paging parameter below means the statistics cover all matching drafting nodes.
     */
    public StatisticResult statisticDraftingImplNodes(HttpContext context, String nodeType, String filter,
                                                      String groupBy) throws ServiceException {
        SubServiceImplFilterParams filterParams =
                queryParamHandler.buildSubServiceImplFilterParams(context, nodeType, null, filter);
        // An empty or null groupBy uses a default GroupByItemParam; otherwise it is parsed from
        // JSON.
        GroupByItemParam groupByParam = StringUtils.isEmpty(groupBy) ? new GroupByItemParam()
                : JsonUtil.fromJson(groupBy, GroupByItemParam.class);

        // Grouped statistics are taken over the designed implementations rather than the committed
        // sub-service ones.
        return subServiceDao.statisticDesignedServiceImpls(filterParams, groupByParam);
    }
}
