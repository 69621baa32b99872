/*
 * Finds requests that have run past their deadline and closes them out in three groups. Workflow
 * requests are only marked as timed out and saved in one batch. The assistor splits the rest into
 * requests whose service needs committing and requests whose service does not. For each of these
 * two groups the uncommitted services are loaded and moved to their failed state. They are then
 * either updated in the uncommitted store or committed with a notification and a system log. A
 * service is skipped when its current request is not in the timed-out batch or its lock cannot be
 * taken, and the lock and log routing key are released after each processed service.
 */
package com.huawei.dsoe.dsoemanagementservice.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.biz.audit.ann.AuditResult;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.handle.NotificationHandler;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceOperationJudger;
import com.huawei.netmatrix.unicbb.proxy.systemlog.SystemLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class TimeoutCheckServiceImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeoutCheckServiceImpl.class);

    @Autowired
    @Lazy
    private RequestDao requestDao;

    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao unCommitSericeDao;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private UnionDao unionDao;

    @Resource
    @Lazy
    private ServiceOperationJudger serviceOperationJudger;

    @Autowired
    @Lazy
    private LockOperator lockOperator;

    @Resource
    @Lazy
    private NotificationHandler notificationHandler;

    @Resource
    @Lazy
    private TimeoutCheckServiceAssistor checkServiceAssistor;

    /**
     * Entry point for the periodic check; ctx is not used. Workflow requests must be removed
     * before partitioning, and the no-commit group runs before the commit group. A
     * ServiceException from a service query or from the workflow batch update ends the run. A
     * ServiceException thrown while handling a single service is only logged, and the loop moves
     * on.
     */
    public void timeoutCheck(HttpContext ctx) throws ServiceException {
        List<RequestInfo> reqInfoList = requestDao.queryTimeoutRequest();
        if (CollectionUtils.isEmpty(reqInfoList)) {
            return;
        }

        // The DAO returns candidates, and the assistor's own check keeps only those actually past
        // due; for example, 5 candidates with 2 past due leave 2.
        List<RequestInfo> needToFinishList = selectTimeOutRequest(reqInfoList);
        if (CollectionUtils.isEmpty(needToFinishList)) {
            return;
        }

        // Workflow requests are picked from needToFinishList and removed from it, so they do not
        // reach the partition below.
        List<RequestInfo> workFlowRequestInfoList = selectAndRemoveWorkFlowRequest(needToFinishList);
        if (CollectionUtils.isNotEmpty(workFlowRequestInfoList)) {
            processWorkFlowRequestTimeOut(workFlowRequestInfoList);
        }

        // partitioningBy always yields both the TRUE and FALSE keys, so neither get below returns
        // null, even when one side is empty. Null entries are dropped first.
        Map<Boolean, List<RequestInfo>> requestPartitions = needToFinishList.stream()
            .filter(Objects::nonNull)
            .collect(Collectors.partitioningBy(checkServiceAssistor::checkIfNeedtoCommit));

        processNoNeedToCommitTimeOutService(requestPartitions.get(Boolean.FALSE));

        processNeedToCommitTimeOutService(requestPartitions.get(Boolean.TRUE));
    }

    private List<RequestInfo> selectTimeOutRequest(List<RequestInfo> requestInfoList) {
        List<RequestInfo> timeOutRequestInfoList = Lists.newArrayList();
        for (RequestInfo requestInfo : requestInfoList) {
            if (checkServiceAssistor.isRequestTimeOut(requestInfo)) {
                timeOutRequestInfoList.add(requestInfo);
            }
        }
        return timeOutRequestInfoList;
    }

    /**
     * Removes matches through the iterator, so the caller's list shrinks in place without a
     * ConcurrentModificationException.
     */
    private List<RequestInfo> selectAndRemoveWorkFlowRequest(List<RequestInfo> requestInfoList) {
        List<RequestInfo> workFlowRequestInfoList = Lists.newArrayList();
        Iterator<RequestInfo> iter = requestInfoList.iterator();
        while (iter.hasNext()) {
            RequestInfo requestInfo = iter.next();
            if (ActionType.WORKFLOW.getName().equals(requestInfo.getActionType())) {
                workFlowRequestInfoList.add(requestInfo);
                iter.remove();
            }
        }
        return workFlowRequestInfoList;
    }

    /**
     * Collects distinct non-null service IDs, so two requests on one service cause one lookup.
     * Empty input, or no usable ID, returns an empty list, which turns the caller's loop into a
     * no-op.
     */
    private List<ServiceInfo> queryServiceInfoList(List<RequestInfo> requestInfoList) throws ServiceException {
        if (CollectionUtils.isEmpty(requestInfoList)) {
            return Collections.emptyList();
        }

        Set<String> srvIDs = requestInfoList.stream()
            .filter(Objects::nonNull)
            .map(RequestInfo::getServiceID)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(srvIDs)) {
            LOGGER.warn("TimeoutCheckService:queryServiceInfoList is empty.");
            return Collections.emptyList();
        }
        return unCommitSericeDao.getMoByIds(new ArrayList<>(srvIDs));
    }

    /**
     * Services in this group only get failed-state timeout data written to the uncommitted store;
     * nothing is committed.
     */
    private void processNoNeedToCommitTimeOutService(List<RequestInfo> requestInfoList) throws ServiceException {
        List<ServiceInfo> serviceInfoList = queryServiceInfoList(requestInfoList);
        for (ServiceInfo serviceInfo : serviceInfoList) {
            // A service is skipped for this run when its attached request is not among the
            // timed-out ones, or when the lock is not obtained.
            if (isObsoleted(serviceInfo, requestInfoList) || !lockOperator.tryLock(serviceInfo.getId(), 0)) {
                continue;
            }
            try {
                // Tags this service's log lines with its service type; finally clears it before
                // the next service.
                ThreadContext.put("ROUTINGKEY", serviceInfo.getServiceType());
                LOGGER.warn("TimeoutCheckService:Service {} timeout, need to set finish.", LogHelper.log(serviceInfo));
                checkServiceAssistor.setTimeoutRequestInfo(serviceInfo.getRequestInfo(), serviceInfo.getName());

                // judgeFailedStatus can return null, and in that case the current state is saved
                // unchanged.
                ProvisionStateEnum currentState = ProvisionStateEnum.fromName(serviceInfo.getProvisonState());
                ProvisionStateEnum failedStatus = currentState.judgeFailedStatus();
                if (null != failedStatus) {
                    serviceInfo.setProvisonState(failedStatus.getName());
                }

                LOGGER.warn("TimeoutCheckService:Update unCommit service {}.", serviceInfo.getId());
                unCommitSericeDao.updateMo(serviceInfo);
            } catch (ServiceException e) {
                LOGGER.error("TimeoutCheckService:processNoNeedToCommitTimeOutService failed.", e);
            } finally {
                // Running in finally means a failed update still releases the lock and clears the
                // routing key.
                lockOperator.unLock(serviceInfo);
                ThreadContext.clearAll();
            }
        }
    }

    /**
     * Same per-service skip and lock rules as the no-commit group, but the service may be
     * committed to the main store.
     */
    private void processNeedToCommitTimeOutService(List<RequestInfo> requestInfoList) throws ServiceException {
        List<ServiceInfo> serviceInfoList = queryServiceInfoList(requestInfoList);
        for (ServiceInfo serviceInfo : serviceInfoList) {
            if (isObsoleted(serviceInfo, requestInfoList) || !lockOperator.tryLock(serviceInfo.getId(), 0)) {
                continue;
            }
            try {
                ThreadContext.put("ROUTINGKEY", serviceInfo.getServiceType());
                LOGGER.warn("TimeoutCheckService:Service {} timeout, need to set finish and commit.",
                    LogHelper.log(serviceInfo));

                ProvisionStateEnum curState = ProvisionStateEnum.fromName(serviceInfo.getProvisonState());
                ProvisionStateEnum failedState = curState.judgeFailedStatus();
                if (null != failedState) {
                    serviceInfo.setProvisonState(failedState.getName());
                } else {
                    LOGGER.warn("TimeoutCheckService:service {} state {} has no failure state.",
                        serviceInfo.getId(),
                        curState);
                }

                // The timeout info is written into the service's own request object, so the commit
                // or update below persists it with the service.
                RequestInfo requestInfo = serviceInfo.getRequestInfo();
                checkServiceAssistor.setTimeoutRequestInfo(requestInfo, serviceInfo.getName());
                // INIT services, and those the assistor says need no commit, fall back to an
                // uncommitted-store update like the other group.
                if (ProvisionStateEnum.INIT != curState &&
                    checkServiceAssistor.isNeedToCommitService(serviceInfo)) {
                    // The committed copy is read before committing; it decides retry versus normal
                    // commit and is passed to the notification with the updated copy.
                    ServiceInfo dbServiceInfo = serviceDao.getMoById(serviceInfo.getId());
                    if (serviceOperationJudger.isRollbackOrRetryService(dbServiceInfo)) {
                        // With auto-rollback set, the intended state becomes ROLLBACKED before the
                        // retry commit.
                        if (requestInfo.getIsAutoRollback().equalsIgnoreCase("true")) {
                            serviceInfo.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
                        }
                        unionDao.commitServiceOnRetry(serviceInfo);
                    } else {
                        unionDao.commitService(serviceInfo);
                    }
                    notificationHandler.sendNotification(dbServiceInfo, serviceInfo);
                    SystemLogUtil.writeSystemLog(checkServiceAssistor.constructSysLog(serviceInfo,
                        AuditResult.SUCCESSFUL));
                } else {
                    LOGGER.warn("TimeoutCheckService:Update un-commit service {}.", serviceInfo.getId());
                    unCommitSericeDao.updateMo(serviceInfo);
                }
            } catch (ServiceException e) {
                LOGGER.error("TimeoutCheckService:processNeedToCommitTimeOutService failed.", e);
            } finally {
                lockOperator.unLock(serviceInfo);
                ThreadContext.clearAll();
            }
        }
    }

    /**
     * Obsolete means the service's current request ID matches no request in reqList. For example,
     * if r2 is attached but only r1 timed out, the service is obsolete. A service with no request
     * yields null, which matches only a request whose ID is also null. The warning lists that
     * service's timed-out request IDs.
     */
    private boolean isObsoleted(ServiceInfo serviceInfo, List<RequestInfo> reqList) {
        String curReqId = Optional.ofNullable(serviceInfo.getRequestInfo())
                .map(RequestInfo::getId)
                .orElse(null);
        boolean isObsoleted = reqList.stream().noneMatch(req -> StringUtils.equals(req.getId(), curReqId));
        if (isObsoleted) {
            List<String> timeOutReqs = reqList.stream()
                .filter(req -> StringUtils.equals(req.getServiceID(), serviceInfo.getId()))
                .map(RequestInfo::getId).collect(Collectors.toList());
            LOGGER.warn("TimeoutCheckService:Service {} has obsoleted requests:{}, curReqId:{}",
                serviceInfo.getId(), timeOutReqs, curReqId);
        }
        return isObsoleted;
    }

    /**
     * No lock is taken for workflow requests. Each gets timeout info with its service name looked
     * up by ID; the name is null if the service was not returned. All of them are then saved in
     * one updateMos call.
     */
    private void processWorkFlowRequestTimeOut(List<RequestInfo> workFlowRequestInfoList) throws ServiceException {
        List<String> serviceIDs = Lists.newArrayListWithCapacity(workFlowRequestInfoList.size());
        workFlowRequestInfoList.forEach(requestInfo -> serviceIDs.add(requestInfo.getServiceID()));
        List<ServiceInfo> serviceInfoList = serviceDao.getMoByIdsWithoutReqEx(serviceIDs);

        // If one service ID appears twice in the result, the later name overwrites the earlier
        // one.
        Map<String, String> idAndNameMap = Maps.newHashMap();
        serviceInfoList.forEach(serviceInfo -> {
            String s = idAndNameMap.put(serviceInfo.getId(), serviceInfo.getName());
        });

        for (RequestInfo workFlowRequest : workFlowRequestInfoList) {
            checkServiceAssistor.setTimeoutRequestInfo(workFlowRequest,
                idAndNameMap.get(workFlowRequest.getServiceID()));
        }

        requestDao.updateMos(workFlowRequestInfoList);
    }
}
