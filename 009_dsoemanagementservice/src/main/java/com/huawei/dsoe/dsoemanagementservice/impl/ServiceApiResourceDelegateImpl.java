/*
 * Adapts service API calls onto the existing service, V2 service and sub-service delegates. The
 * queries reshape their inputs or outputs: sub-service results are converted from maps to
 * NodeInstanceResult objects, and list queries fold serviceType and serviceTypeVersion into the
 * filter before calling the V2 list. Create, update, patch and delete run their delegate call
 * after setting the x-operation-log thread parameter to TRUE and clear the thread-local parameters
 * afterwards, while getService passes through with no flag.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.biz.util.JsonUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterItemOp;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilterItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilters;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceApiResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceV2ResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.SubServiceResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.handle.QueryParamHandler;
import com.huawei.dsoe.dsoemanagementservice.model.BatchQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceImplQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.BatchSubServiceQueryResult;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.NodeInstanceResult;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ServiceApiResourceDelegateImpl
 */
@Component
@Lazy
public class ServiceApiResourceDelegateImpl implements ServiceApiResourceDelegate {
    @Resource
    @Lazy
    private ServiceResourceDelegate serviceResourceDelegate;

    @Resource
    @Lazy
    private ServiceV2ResourceDelegate serviceV2ResourceDelegate;

    @Resource
    @Lazy
    private SubServiceResourceDelegate subServiceResourceDelegate;

    @Resource
    @Lazy
    private QueryParamHandler queryParamHandler;

    public BatchSubServiceImplQueryResult getSubServiceImpls(HttpContext httpContext, String nodeType, String filter, Integer limit, Integer offset,
        String sort, String order, Boolean withCount) throws ServiceException {
        // The query is delegated unchanged; this method then copies the total count and converts
        // the returned rows.
        BatchSubServiceQueryResult subServiceImpls = subServiceResourceDelegate.getSubServiceImpls(httpContext, nodeType, filter, limit, offset, sort,
            order, withCount);
        BatchSubServiceImplQueryResult batchSubServiceImplQueryResult = new BatchSubServiceImplQueryResult();
        batchSubServiceImplQueryResult.setTotalNum(subServiceImpls.getTotalNum());
        // Empty or null data leaves the result's data unset; only totalNum is copied.
        if (CollectionUtils.isNotEmpty(subServiceImpls.getData())) {
            List<NodeInstanceResult> nodeInstanceResultList = new ArrayList<>(subServiceImpls.getData().size());
            // Each row is converted through the shared JSON mapper's convertValue, and the new
            // list keeps the order of the source rows.
            subServiceImpls.getData().forEach(map -> nodeInstanceResultList.add(JsonUtil.getMapper().convertValue(map, NodeInstanceResult.class)));
            batchSubServiceImplQueryResult.setData(nodeInstanceResultList);
        }
        return batchSubServiceImplQueryResult;
    }

    public BatchQueryResult getServiceList(HttpContext httpContext, Integer limit, Integer offset, String sort, String order, String serviceType,
        String serviceTypeVersion, String filter) throws ServiceException {
        // The caller's filter is parsed first so that extra conditions can be ANDed onto it.
        URIFilters urlFilter = queryParamHandler.parseFilterParam(filter);
        if (StringUtils.isNotEmpty(serviceType)) {
            // For example, serviceType "vpn" adds the condition intent.serviceType EQ vpn to the
            // AND list.
            URIFilterItem serviceTypeFilterItem = new URIFilterItem("intent.serviceType", FilterItemOp.EQ.getName(), serviceType, null);
            urlFilter.getAndList().add(serviceTypeFilterItem);
        }
        if (StringUtils.isNotEmpty(serviceTypeVersion)) {
            URIFilterItem serviceTypeVersionFilterItem = new URIFilterItem("intent.serviceTypeVersion", FilterItemOp.EQ.getName(), serviceTypeVersion,
                null);
            urlFilter.getAndList().add(serviceTypeVersionFilterItem);
        }
        // The merged filter is serialized back to JSON and replaces the filter value passed to the
        // V2 delegate.
        filter = com.huawei.netmatrix.unicbb.util.json.JsonUtil.toJson(urlFilter);
        // The four trailing boolean flags are fixed here, so API callers cannot change them.
        return serviceV2ResourceDelegate.getServiceList(httpContext, limit, offset, sort, order, filter, false, true, false, false);
    }

    public CUDRspID createService(HttpContext httpContext, ServiceReqPara serviceReqPara) throws ServiceException {
        // Marks the current thread with x-operation-log set to TRUE before the delegate runs.
        ThreadContextTransfer.appendThreadExtParam("x-operation-log", Boolean.TRUE);
        try {
            return this.serviceResourceDelegate.createService(httpContext, serviceReqPara);
        } finally {
            // Cleared in finally, so the flag is removed whether creation succeeds or throws and
            // does not remain for later work on the same thread.
            ThreadContextTransfer.clearLocalParam();
        }
    }

    public ServiceInformation getService(HttpContext httpContext, String serviceID, String isSimple) throws ServiceException {
        // Read path: no operation-log flag is set, and isSimple is passed on as given.
        return this.serviceResourceDelegate.getService(httpContext, serviceID, isSimple);
    }

    public CUDRspID putUpdateService(HttpContext httpContext, String serviceID, ServiceReqPara serviceReqPara) throws ServiceException {
        ThreadContextTransfer.appendThreadExtParam("x-operation-log", Boolean.TRUE);
        try {
            return this.serviceResourceDelegate.putUpdateService(httpContext, serviceID, serviceReqPara);
        } finally {
            ThreadContextTransfer.clearLocalParam();
        }
    }

    public CUDRspID deleteService(HttpContext httpContext, String serviceID, String customizeParam) throws ServiceException {
        ThreadContextTransfer.appendThreadExtParam("x-operation-log", Boolean.TRUE);
        try {
            // The extra arguments are fixed to the string "false" and two nulls, so the API delete
            // exposes only serviceID and customizeParam.
            return this.serviceResourceDelegate.deleteService(httpContext, serviceID, customizeParam, Boolean.FALSE.toString(), null, null);
        } finally {
            ThreadContextTransfer.clearLocalParam();
        }
    }

    public CUDRspID patchUpdateService(HttpContext httpContext, String serviceID, ServiceReqPara serviceReqPara) throws ServiceException {
        ThreadContextTransfer.appendThreadExtParam("x-operation-log", Boolean.TRUE);
        try {
            return this.serviceResourceDelegate.patchUpdateService(httpContext, serviceID, serviceReqPara);
        } finally {
            ThreadContextTransfer.clearLocalParam();
        }
    }

}
