/*
 * Rebuilds the tree of action parameters for an existing batch request so the batch can be run
 * again towards a given intent provision state. It finds the child requests of the batch, loads
 * each member service and its chain of parents, and links one WhiteActionParameter per service
 * under its parent's parameter. The root parameter is then wrapped with a newly made batch
 * request. Each service visited gets a regenerated request that points at the batch id and carries
 * the intent state. The constructor looks up its DAOs and validator in the Spring context, and
 * build() reads the thread's global HttpContext.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Not a Spring bean; make one per batch. build() replaces the request and intent state of the root
 * service and of each loaded service on the objects themselves.
 */
public class StepForwardParameterBatchBuilder extends WhiteServiceInfoBaseBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(StepForwardParameterBatchBuilder.class);

    /**
     * The batch request being stepped forward; its id finds the child requests and becomes the
     * parentID of every regenerated request.
     */
    private final RequestInfo batchRequestInfo;

    private final ServiceInfo rootServiceInfo;

    private final ServiceCommonValidator serviceCommonValidator;

    private final RequestDao requestDao;

    private final ServiceDao serviceDao;

    /**
     * Name of the target state, resolved with ProvisionStateEnum.fromName; it is written to each
     * service, to the new batch request and to the batch parameter.
     */
    private final String intentProvisionState;

    public StepForwardParameterBatchBuilder(ServiceInfo rootServiceInfo, RequestInfo batchRequest, String intentProvisionState)
    {
        this.batchRequestInfo = batchRequest;
        this.rootServiceInfo = rootServiceInfo;
        this.requestDao = SpringContextUtil.getBean(RequestDao.class);
        this.serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");
        this.serviceCommonValidator = SpringContextUtil.getBean(ServiceCommonValidator.class);
        this.intentProvisionState = intentProvisionState;
    }

    public BatchWhiteActionParameter build() throws ServiceException {
        // Builds the parameter tree first, which also resets rootServiceInfo's request in place.
        WhiteActionParameter rootActionParameter = rebuildActionParameterByRequest();
        ActionType actionType = ActionType.fromName(this.batchRequestInfo.getActionType());
        // Keeps the batch's id, comment and timeout, and passes "false" in the slot that
        // UpdateServiceInfoBuilder fills with the auto-rollback flag.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, this.batchRequestInfo.getId(),
            this.batchRequestInfo.getReqComment(), "false", this.batchRequestInfo.getReqTimeout());
        RequestInfo newBatchRequestInfo = makeRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(), this.rootServiceInfo,
            reqBasicInfo, this.batchRequestInfo.getCustomizedParam());
        newBatchRequestInfo.setIntentProvisonState(intentProvisionState);
        BatchWhiteActionParameter batchWhiteActionParameter = new BatchWhiteActionParameter(
                rootActionParameter, newBatchRequestInfo);
        ProvisionStateEnum intentStatus = ProvisionStateEnum.fromName(intentProvisionState);
        batchWhiteActionParameter.setIntentProvisionState(intentStatus);
        // The current state comes from the root service; resetRequest sets only its intent state,
        // so this is still the stored provision state.
        ProvisionStateEnum stateEnum = ProvisionStateEnum.fromName(this.rootServiceInfo.getProvisonState());
        batchWhiteActionParameter.setProvisionState(stateEnum);
        batchWhiteActionParameter.setJobType(JobType.NORMAL);
        batchWhiteActionParameter.setActionType(actionType);
        LOGGER.warn("StepForwardParameterBuilder, batchRequestID:{}, intentProvisionState:{}.",
            batchRequestInfo.getId(), intentProvisionState);
        return batchWhiteActionParameter;
    }

    private WhiteActionParameter rebuildActionParameterByRequest() throws ServiceException {
        // Child requests are those whose parent id is the batch request id.
        List<RequestInfo> requestInfoList = this.requestDao.getMoByParentID(batchRequestInfo.getId());
        Map<String, ServiceInfo> serviceInfoCache = reloadServiceByRequests(requestInfoList);
        return buildActionParameter(serviceInfoCache);
    }

    /**
     * The LinkedHashMap keeps insertion order: the root first, then each member followed by any of
     * its ancestors not yet loaded. For example, with root R and a request for A, where A's parent
     * is B and B's parent is R, the order is R, A, B.
     */
    private Map<String, ServiceInfo> reloadServiceByRequests(List<RequestInfo> requestInfoList)
            throws ServiceException {
        Map<String, ServiceInfo> serviceInfoCache = new LinkedHashMap<>();
        String rootSrvID = this.rootServiceInfo.getId();
        serviceInfoCache.put(rootSrvID, this.rootServiceInfo);

        for (RequestInfo requestInfo : requestInfoList) {
            // The root is already in the map, so requests on the root itself are skipped.
            if (requestInfo.getServiceID().equals(rootSrvID)) {
                continue;
            }
            // A second request for the same service loads it again and replaces the map value, but
            // the key keeps its first position.
            ServiceInfo memberService = this.serviceCommonValidator.checkUnCommitServiceExist(requestInfo.getServiceID(), true);
            serviceInfoCache.put(memberService.getId(), memberService);
            String parentServiceID = memberService.getParentServiceId();
            // The climb stops at the first ancestor already loaded (often the root) or at a null
            // parent. Ancestors shared by several members are therefore fetched once.
            while (parentServiceID != null && !serviceInfoCache.containsKey(parentServiceID)) {
                ServiceInfo parentServiceInfo = this.serviceCommonValidator.checkUnCommitServiceExist(parentServiceID, true);
                serviceInfoCache.put(parentServiceID, parentServiceInfo);
                parentServiceID = parentServiceInfo.getParentServiceId();
            }
        }
        return serviceInfoCache;
    }

    /**
     * Turns the loaded services into a tree by visiting each map entry once. Continuing the R, A,
     * B example: visiting A creates A and B and adds A to B's members, and visiting B adds B to R.
     * The result is R with member B, and B with member A.
     */
    private WhiteActionParameter buildActionParameter(Map<String, ServiceInfo> serviceInfoCache) throws ServiceException {
        Map<String, WhiteActionParameter> actionParamCache = new HashMap<>();
        // The root's parameter is cached first, so the root's own entry in serviceInfoCache reuses
        // it instead of making a second one.
        WhiteActionParameter rootActionParameter = newActionParameter(this.rootServiceInfo);
        actionParamCache.put(this.rootServiceInfo.getId(), rootActionParameter);
        for (ServiceInfo serviceInfo : serviceInfoCache.values()) {
            String srvID = serviceInfo.getId();
            if (!actionParamCache.containsKey(srvID)) {
                actionParamCache.put(srvID, newActionParameter(serviceInfo));
            }
            String parentSrvID = serviceInfo.getParentServiceId();
            if (parentSrvID != null) {
                // For member services, the parent climb in reloadServiceByRequests has already put
                // this parent id into the cache.
                ServiceInfo parentSrvInfo = serviceInfoCache.get(parentSrvID);
                if (!actionParamCache.containsKey(parentSrvID)) {
                    actionParamCache.put(parentSrvID, newActionParameter(parentSrvInfo));
                }
                WhiteActionParameter currentParameter = actionParamCache.get(srvID);
                // Each map key is visited once, so each parameter is appended to its parent's list
                // exactly once.
                actionParamCache.get(parentSrvID).getMemberActionParameterList().add(currentParameter);
            }
        }
        return rootActionParameter;
    }

    /**
     * Pairs the stored version of a service, read by id, with the in-memory service as the current
     * one. The action type is read from the request that exists before resetRequest replaces it.
     */
    private WhiteActionParameter newActionParameter(ServiceInfo serviceInfo) throws ServiceException {
        RequestInfo oldRequestInfo = serviceInfo.getRequestInfo();
        ActionType actionType = ActionType.fromName(oldRequestInfo.getActionType());
        resetRequest(serviceInfo);
        ServiceInfo preServiceInfo = this.serviceDao.getMoById(serviceInfo.getId());
        return new WhiteActionParameter(preServiceInfo, serviceInfo, actionType);
    }

    /**
     * Regenerates the service's request with the same action type, id, comment, timeout and
     * customized parameters, and the rollback slot set to "false". Method, URI and headers are
     * taken again from the current thread's context. The request is then tied to the batch through
     * parentID.
     */
    private void resetRequest(ServiceInfo serviceInfo) throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        RequestInfo requestInfo = serviceInfo.getRequestInfo();
        ActionType actionType = ActionType.fromName(requestInfo.getActionType());

        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(),
                requestInfo.getReqComment(), "false", requestInfo.getReqTimeout());
        requestInfo = makeRequestInfo(context, serviceInfo, reqBasicInfo, requestInfo.getCustomizedParam());
        requestInfo.setParentID(this.batchRequestInfo.getId());
        serviceInfo.setRequestInfo(requestInfo);
        serviceInfo.setIntentProvisonState(intentProvisionState);
    }
}
