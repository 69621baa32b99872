/*
 * Lists service instances for the V2 interface. The request is turned into paging and filter
 * parameters that carry the caller's user information, and the list is queried. Service intent
 * content is then masked, and each entry passes through the query extension script of its type's
 * package. Finally the result is converted to the full or the simple response form. A request with
 * includeAll set to true is rejected before any query.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.HttpRequestParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BasicFilterParamBuilder;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 服务接口实现
 *
 */
@Component
@Lazy
public class ServiceV2ResourceDelegateImpl implements ServiceV2ResourceDelegate {
    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource
    @Lazy
    private ServiceHandler serviceHandler;

    @Resource
    @Lazy
    private QueryParamHandler queryParamHandler;

    /**
     * 服务模型信息查询接口
     *
     * @param includeAll    是否查询所有，true时返回所有版本的所有模型；false时仅返回最新版本的所有模型，暂时只支持false。
     * @param isSimple      简要信息表示
     * @throws ServiceException includeAll为true时抛错
     * @return query list of ServiceInfo
     */
    @Override
    public BatchQueryResult getServiceList(HttpContext httpContext, Integer limit, Integer offset, String sort,
        String sortType, String filter, Boolean includeAll, Boolean needCount, Boolean includeRecycle,
        Boolean isSimple) throws ServiceException {
        // Comparing the string forms is the same as includeAll being TRUE; null and false both go
        // on to the latest-version listing.
        if (includeAll != null && Boolean.TRUE.toString().equals(includeAll.toString())) {
            throw new BadReqException(ExceptionErrorCode.QUERYPARAM_FIELD_INVALID, "includeAll",
                includeAll.toString());
        }
        UserInfoParam userInfoParam = HttpRequestParser.extractUserInfoParam(httpContext);
        //构造基本参数（包括limit offset sort sortType等）
        BasicFilterParam basicFilterParam =
            new BasicFilterParamBuilder(limit, offset, sort, sortType).build();

        //构造过滤参数(包括filter includeRecycle)
        FilterParams filterParams =
            queryParamHandler.buildFilterParams(basicFilterParam, filter, includeRecycle, userInfoParam);
        //查询列表
        com.huawei.dsoe.dsoemanagementservice.dao.mo.page.BatchQueryResult<ServiceInfo> result = serviceHandler
                .getServiceListV2(httpContext, filterParams, needCount);

        //如果有服务意图屏蔽不允许显示的内容
        ServiceInfoPrivacyProtector.processServiceIntent(result.getData());

        // 执行列表查询版本化脚本,并重新赋值结果
        List<ServiceInfo> clearServiceInfos = new ArrayList<>();
        // Masking runs before the extension scripts, so the scripts only see protected content;
        // each entry is replaced by the ServiceInfo its script returns, keeping order and count.
        for (ServiceInfo serviceInfo : result.getData()) {
            String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
            clearServiceInfos.add(ExtensionUtil.executeQueryExtension(pkgName, serviceInfo, ServiceInfo.class));
        }
        result.setData(clearServiceInfos);

        //根据isSimple确定是否返回简要信息
        if (isSimple != null) {
            // An explicit isSimple chooses the full or the simple form through the flag overload.
            return commonHandler.convert(result, isSimple);
        } else {
            // Without isSimple, the single-argument conversion decides the form.
            return commonHandler.convert(result);
        }
    }
}
