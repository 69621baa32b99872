/*
 * Builds the parameter tree for rolling back a batch request. buildWhiteBoxActionParameter loads
 * the batch request, its root service, every member request's service and all their ancestors. It
 * then creates one WhiteActionParameter per service, each with a new request linked to the batch
 * id, and links these parameters into a tree by parent service id under the root. A node is
 * flagged needOperate only when its stored request belongs to the batch and has not already been
 * rolled back cleanly. The tree is wrapped in a BatchWhiteActionParameter with a new batch
 * request, ROLLBACKED intent, a stage-mapped state and ROLLBACK job type.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 批量回退ServiceInfo构造类
 *
 */
public class RollbackServiceInfoBuilderV2 extends WhiteServiceInfoBaseBuilder{
    private final RequestDao requestDao;

    private final ServiceDao serviceDao;

    private final HistoryServiceDao historyServiceDao;

    private final String batchRequestID;

    private final String force;

    /**
     * The DAOs are fetched from the Spring context here, so an instance can be made only after
     * that context is available. The force value is copied onto every request this builder
     * generates.
     */
    public RollbackServiceInfoBuilderV2(String batchRequestID, String force){
        this.batchRequestID = batchRequestID;
        this.force = force;
        this.requestDao = SpringContextUtil.getBean(RequestDao.class);
        this.serviceDao = (ServiceDao) SpringContextUtil.getBean("serviceDao");
        this.historyServiceDao = (HistoryServiceDao) SpringContextUtil.getBean("historyServiceDao");
    }

    /**
     * Applies the manual-rollback flag and ROLLBACK job type to every node, depth first. This is
     * needed because buildWhiteBoxActionParameter sets the job type only on the batch wrapper. A
     * null member list ends the recursion for that node.
     */
    public static void initActionParameter(WhiteActionParameter parameter){
        parameter.setManualRollback(true);
        parameter.setJobType(JobType.ROLLBACK);
        if(parameter.getMemberActionParameterList() != null) {
            for (final WhiteActionParameter member : parameter.getMemberActionParameterList()) {
                initActionParameter(member);
            }
        }
    }

    public BatchWhiteActionParameter buildWhiteBoxActionParameter() throws ServiceException {
        RequestInfo batchRequestInfo = requestDao.getMoById(batchRequestID);
        // The root of the tree is the service named by the batch request itself, not one of the
        // member requests.
        String rootServiceID = batchRequestInfo.getServiceID();
        ServiceInfo rootServiceInfo = serviceDao.getMoById(rootServiceID);
        // 所有成员request的信息
        List<RequestInfo> memberRequestInfoList = requestDao.getMoByParentID(batchRequestID);
        // This list is filled as a side effect of reloadServiceInfoByRequest and is later used by
        // isNeedOperate to test batch membership.
        List<String> requestIDs = new ArrayList<>(memberRequestInfoList.size());
        Map<String, ServiceInfo> serviceInfoCache = reloadServiceInfoByRequest(memberRequestInfoList, requestIDs);
        Map<String, List<WhiteActionParameter>> parentServiceInfoMap = buildActionParameterIndex(rootServiceInfo,
            memberRequestInfoList, requestIDs, serviceInfoCache);
        // 根节点是否要处理
        boolean isNeedOperate = isNeedOperate(rootServiceInfo, requestIDs);
        WhiteActionParameter rootActionParameter = buildActionParameter(rootServiceInfo, force);
        rootActionParameter.setNeedOperate(isNeedOperate);
        // The root is skipped when the index is built, so its direct children are found under its
        // own id and attached here.
        List<WhiteActionParameter> rootParentMember = parentServiceInfoMap.get(rootServiceInfo.getId());
        if (CollectionUtils.isNotEmpty(rootParentMember)) {
            rootActionParameter.getMemberActionParameterList().addAll(rootParentMember);
        }
        // The action type is read from the root's rebuilt request, while the id, comment and
        // timeout come from the stored batch request.
        ActionType actionType = ActionType.fromName(rootServiceInfo.getRequestInfo().getActionType());
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, batchRequestInfo.getId(),
                batchRequestInfo.getReqComment(), Boolean.FALSE.toString(), batchRequestInfo.getReqTimeout());
        batchRequestInfo = makeRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(), rootServiceInfo,
                reqBasicInfo, null);
        batchRequestInfo.setIsForceRollback(force);

        BatchWhiteActionParameter batchWhiteActionParameter = new BatchWhiteActionParameter(rootActionParameter,
                batchRequestInfo);
        batchWhiteActionParameter.setIntentProvisionState(ProvisionStateEnum.ROLLBACKED);
        // The batch state is derived from the root's current provisioning state only.
        setParameterState(rootActionParameter, batchWhiteActionParameter);
        batchWhiteActionParameter.setJobType(JobType.ROLLBACK);
        return batchWhiteActionParameter;
    }

    private void setParameterState(WhiteActionParameter rootActionParameter, BatchWhiteActionParameter batchWhiteActionParameter) throws ServiceException {
        ProvisionStateEnum currentState = ProvisionStateEnum.fromName(rootActionParameter.getDataParameter().getCurrService().getProvisonState());
        // There is no validity check here, and every failed state, TERMINATEFAILED included, is
        // mapped to its stage state.
        if (StateMgr.getInstance().isFailedState(currentState)) {
            currentState = StateMgr.getInstance().getStageState(currentState);
        }
        batchWhiteActionParameter.setProvisionState(currentState);
    }

    private boolean isNeedOperate(ServiceInfo rootServiceInfo, List<String> requestIDs) {
        RequestInfo requestInfo = rootServiceInfo.getRequestInfo();
        // For example, a member request with intent ROLLBACKED and no error info gives false, so
        // that node is skipped. The same request with error info gives true, so the node is
        // processed again.
        return requestIDs.contains(requestInfo.getId()) && !hasRollbacked(requestInfo);
    }

    private boolean hasRollbacked(RequestInfo requestInfo) {
        return requestInfo.getIntentProvisonState().equals(ProvisionStateEnum.ROLLBACKED.getName()) && requestInfo.getErrorInfo() == null;
    }

    private Map<String, List<WhiteActionParameter>> buildActionParameterIndex(ServiceInfo rootServiceInfo,
        List<RequestInfo> memberRequestInfoList, List<String> requestIDs, Map<String, ServiceInfo> serviceInfoCache)
        throws ServiceException {
        // The first pass creates the parameters and groups them by parent service id. The second
        // pass attaches each group to its parent's member list.
        List<WhiteActionParameter> memberActionParameterCache = new ArrayList<>(memberRequestInfoList.size());
        Map<String, List<WhiteActionParameter>> parentServiceInfoMap = new HashMap<>(serviceInfoCache.size());
        // Iteration follows the LinkedHashMap insertion order, so each child list keeps the order
        // in which services were loaded.
        for (ServiceInfo serviceInfo : serviceInfoCache.values()) {
            if (serviceInfo.getId().equals(rootServiceInfo.getId())) {
                continue;
            }
            // 是否需要执行操作
            boolean isNeedOperate = isNeedOperate(serviceInfo, requestIDs);
            WhiteActionParameter actionParameter = buildActionParameter(serviceInfo, force);
            actionParameter.setNeedOperate(isNeedOperate);
            // A service with no parent id is grouped under a null key, which HashMap accepts.
            String parentServiceId = serviceInfo.getParentServiceId();
            if (!parentServiceInfoMap.containsKey(parentServiceId)) {
                parentServiceInfoMap.put(parentServiceId, new ArrayList<>());
            }
            parentServiceInfoMap.get(parentServiceId).add(actionParameter);
            memberActionParameterCache.add(actionParameter);
        }
        // The same parameter objects appear in the map and in the member lists, so attaching
        // children builds nested levels. For example, with root A, B under A and C under B, the
        // map holds A to [pB] and B to [pC]. Here pB gets pC, and the caller attaches [pB] to the
        // root.
        for (WhiteActionParameter parameter : memberActionParameterCache) {
            List<WhiteActionParameter> subServiceInfos = parentServiceInfoMap.get(parameter.getDataParameter()
                .getCurrService().getId());
            if (CollectionUtils.isNotEmpty(subServiceInfos)) {
                parameter.getMemberActionParameterList().addAll(subServiceInfos);
            }
        }
        return parentServiceInfoMap;
    }

    /**
     * Loads each member request's service, then walks up its parentServiceId chain, loading
     * ancestors until it finds a null parent or a service already cached. Ancestors shared by
     * several members are therefore read once, and a later put with the same id replaces the
     * earlier entry.
     */
    private Map<String, ServiceInfo> reloadServiceInfoByRequest(List<RequestInfo> memberRequestInfoList,
        List<String> requestIDs)
        throws ServiceException {
        Map<String, ServiceInfo> serviceInfoCache = new LinkedHashMap<>();
        for (RequestInfo requestInfo : memberRequestInfoList) {
            requestIDs.add(requestInfo.getId());
            ServiceInfo serviceInfo = serviceDao.getMoById(requestInfo.getServiceID());
            serviceInfoCache.put(serviceInfo.getId(), serviceInfo);
            String parentServiceID = serviceInfo.getParentServiceId();
            while ((parentServiceID != null && !serviceInfoCache.containsKey(parentServiceID))) {
                ServiceInfo parentServiceInfo = serviceDao.getMoById(parentServiceID);
                serviceInfoCache.put(parentServiceID, parentServiceInfo);
                parentServiceID = parentServiceInfo.getParentServiceId();
            }
        }
        return serviceInfoCache;
    }

    /**
     * Gives the service a new request with the force flag and the batch id as parent, sets its
     * intent to ROLLBACKED, and pairs it with its latest history snapshot as the previous service.
     */
    private WhiteActionParameter buildActionParameter(ServiceInfo serviceInfo, String isForce)
        throws ServiceException {
        RequestInfo requestInfo = serviceInfo.getRequestInfo();

        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(),
                requestInfo.getReqComment(), Boolean.FALSE.toString(), requestInfo.getReqTimeout());
        RequestInfo requestInfonew = makeRequestInfo(HttpContextThreadLocalUtil.getGlobalHttpContext(), serviceInfo,
                reqBasicInfo, null);
        requestInfonew.setIsForceRollback(isForce);
        requestInfonew.setParentID(batchRequestID);
        serviceInfo.setRequestInfo(requestInfonew);
        serviceInfo.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
        ServiceInfo historyServiceInfo = getLatestHistoryService(serviceInfo);

        return new WhiteActionParameter(historyServiceInfo, serviceInfo, ActionType.ROLLBACK);
    }

    private ServiceInfo getLatestHistoryService(ServiceInfo serviceInfo) throws ServiceException {
        if (serviceInfo == null) {
            return null;
        }
        ActionType actionType = getActionType(serviceInfo);
        ServiceInfo hisServiceInfo = null;
        // Only MODIFY and DELETE look up history, and this uses HistoryServiceDao rather than the
        // current record. If no history is found, null is returned without error, and other action
        // types also give null.
        if (actionType.equals(ActionType.MODIFY) || actionType.equals(ActionType.DELETE)) {
            hisServiceInfo = historyServiceDao.getLatestMoById(serviceInfo.getId());
        }
        return hisServiceInfo;
    }

    private ActionType getActionType(ServiceInfo serviceInfo) throws ServiceException {
        // This Optional chain turns a null request or null action type into a default value
        // instead of throwing. The null-service case is handled above, because Optional.of needs a
        // non-null value.
        String action = Optional.of(serviceInfo)
            .map(ServiceInformation::getRequestInfo)
            .map(RequestInfo::getActionType)
            .orElse("");
        return ActionType.fromName(action);
    }
}
