/*
 * Serves paged queries and grouped statistics over sub-service implementation nodes.
 * getSubServiceImpls turns paging and filter arguments into SubServiceImplFilterParams, queries
 * SubServiceDao, masks the raw nodes with ImplInfoPrivacyProtector, and converts them through
 * CommonHandler. The converted list is then passed through a query extension chosen by the package
 * name of its first node. statisticSubServiceImpls uses the same filter building with no paging
 * and groups by a JSON-encoded groupBy argument.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.SubServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.delegate.SubServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.StatisticResult;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ImplInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 提供sub_service资源实现
 *
 */
@Component
@Lazy
public class SubServiceResourceDelegateImpl implements SubServiceResourceDelegate {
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
     * {@link SubServiceResourceDelegate#getSubServiceImpls(HttpContext, String, String, Integer, Integer, String, String, Boolean)}
     */
    @Override
    public BatchSubServiceQueryResult getSubServiceImpls(HttpContext context, String nodeType, String filter,
                                                         Integer limit, Integer offset, String sort, String sortType,
                                                         Boolean needCount) throws ServiceException {
        // Gathers limit, offset, sort field and sort direction into the base paging parameters
        // that the filter builder extends.
        BasicFilterParam basicFilterParam = new BasicFilterParamBuilder(limit, offset, sort, sortType).build();
        SubServiceImplFilterParams filterParams =
                queryParamHandler.buildSubServiceImplFilterParams(context, nodeType, basicFilterParam, filter);
        BatchQueryResult<JsonNode> queryResult = subServiceDao.getSubServiceImplList(filterParams, needCount);

        // Masking runs on the dao's raw nodes before conversion, so the converted result and the
        // extension only see processed data.
        ImplInfoPrivacyProtector.processNodeInstance(queryResult.getData());

        BatchSubServiceQueryResult batchSubServiceQueryResult =
                commonHandler.convertToSubServiceQueryResult(queryResult);

        // The extension step changes the data list, while the rest of the converted result is
        // returned as it is.
        return getBatchSubServiceQueryResult(batchSubServiceQueryResult);
    }

    private BatchSubServiceQueryResult getBatchSubServiceQueryResult(
            BatchSubServiceQueryResult batchSubServiceQueryResult) throws ServiceException {
        // The extension's output replaces the data list and is read back as List<JsonNode>.
        batchSubServiceQueryResult.setData(
                ExtensionUtil.executeQueryExtension(getPackageName(batchSubServiceQueryResult.getData()),
                        batchSubServiceQueryResult.getData(), new TypeReference<List<JsonNode>>() {}));
        return batchSubServiceQueryResult;
    }

    private String getPackageName(List<JsonNode> jsonNodes) throws ServiceException {
        // A null or empty page yields a null package name.
        if (CollectionUtils.isEmpty(jsonNodes)) {
            return null;
        }
        // The first node's packageName picks the extension for the whole page, so every node is
        // handled as that package's highest version.
        return ServiceTypeParser.buildPackageNameMaxVer(jsonNodes.get(0).get("packageName").asText());
    }
    /**
     * {@link SubServiceResourceDelegate#statisticSubServiceImpls(HttpContext, String, String, String)}
     */
    public StatisticResult statisticSubServiceImpls(HttpContext context, String nodeType, String filter,
                                                    String groupBy) throws ServiceException {
        SubServiceImplFilterParams filterParams =
                queryParamHandler.buildSubServiceImplFilterParams(context, nodeType, null, filter);
        // An empty or null groupBy uses a default GroupByItemParam; otherwise the string is parsed
        // from JSON.
        GroupByItemParam groupByParam = StringUtils.isEmpty(groupBy) ? new GroupByItemParam()
                : JsonUtil.fromJson(groupBy, GroupByItemParam.class);

        return subServiceDao.statisticSubServiceImpls(filterParams, groupByParam);
    }

}
