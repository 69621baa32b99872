/*
 * Retries or rolls back a failed cascading batch request. Retry reads the batch request and lets
 * the retry handler either answer at once or split the work into child requests needing only a
 * database status update and services needing re-operation. It then raises each service's version
 * through the catalog, runs the retry and resets the context status. Rollback loads the request's
 * member requests and drops those already rolled back. It sorts the rest by whether their service
 * is in the committed or uncommitted table and hands both lists to the rollback handler. Both
 * paths first store the HTTP context in a thread-local.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.handler.retry.CascadingRequestRetryHandler;
import com.huawei.dsoe.dsoemanagementservice.business.handler.rollback.CascadingRequestRollbackHandler;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.delegate.CascadeRequestResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.RequestResourceValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CascadeRequestResourceDelegateImpl implements CascadeRequestResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(CascadeRequestResourceDelegateImpl.class);

    /**
     * Log ThreadContext key that holds the service type while services are processed.
     */
    private static final String ROUT_ING_KEY = "ROUTINGKEY";

    @Lazy
    @Autowired
    private RequestDao requestDao;

    /**
     * Committed member services; the same class is also used below for the uncommitted table, and
     * rollback checks this one first.
     */
    @Lazy
    @Resource(name = "memberServiceDao")
    private MemberServiceDaoImpl memberServiceDao;

    @Lazy
    @Resource(name = "uncommittedMemberServiceDao")
    private MemberServiceDaoImpl uncommittedMemberServiceDao;

    @Lazy
    @Autowired
    private CascadingRequestRetryHandler cascadeBoxRequestRetryHandler;

    @Lazy
    @Autowired
    private CascadingRequestRollbackHandler cascadingRequestRollbackHandler;

    @Lazy
    @Resource
    private ContextOper resetContext;

    @Lazy
    @Autowired
    private RequestResourceValidator validator;

    /**
     * retryFailedRequest
     *
     * @param context
     * @param requestID
     * @return
     * @throws ServiceException
     */
    @Override
    public CUDRspID retryFailedRequest(HttpContext context, String requestID) throws ServiceException {
        // Stored per thread so handlers called below can read the context without it being passed.
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        // 查看是否有正在运行的任务
        RequestInfo batchRequestInfo = requestDao.getMoById(requestID);
        // When the handler returns a response, that response is sent back and nothing is retried.
        Optional<CUDRspID> cudRspID = cascadeBoxRequestRetryHandler.checkBatchRequestInfo(context, requestID,
            batchRequestInfo);
        if (cudRspID.isPresent()) {
            return cudRspID.get();
        }

        // Both lists start empty and are filled by checkRetryRequest as output parameters.
        List<RequestInfo> onlyUpdateDbReqList = new ArrayList<>();
        List<ServiceInfo> needOperSrvInfoList = new ArrayList<>();

        /*
         * 对retry的子request和service做校验（哪些request直接更新数据库状态，哪些request需要service操作）
         */
        cascadeBoxRequestRetryHandler.checkRetryRequest(batchRequestInfo, onlyUpdateDbReqList, needOperSrvInfoList);

        // 校验多service的外层service
        Optional<ServiceInfo> targetServiceInfo = cascadeBoxRequestRetryHandler
            .getService(batchRequestInfo.getServiceID());
        // 外层serviceinfo不存在时，用最后一个
        ServiceInfo targetService = targetServiceInfo.orElse(null);
        // Without a stored outer service, the last service filled in by checkRetryRequest becomes
        // the retry target.
        if (!targetServiceInfo.isPresent()) {
            LOGGER.warn("batch request's service id：{}， db no this service", batchRequestInfo.getServiceID());
            targetService = needOperSrvInfoList.get(needOperSrvInfoList.size() - 1);
        }

        try {
            // retry的时候，更新级联服务到当前所有大版本中最高的版本
            for (ServiceInfo tempService : needOperSrvInfoList) {
                // The key is overwritten on each pass, so during retryRequest it holds the last
                // service's type.
                ThreadContext.put(ROUT_ING_KEY, tempService.getServiceType());
                // The version is changed on the service object itself, so retryRequest sees the
                // upgraded version.
                String maxVersion = CatalogServiceAdapter.upgradeZVersion(tempService.getServiceType(), tempService.getServiceTypeVersion());
                tempService.modifyProperties("serviceTypeVersion", maxVersion);
            }
            CUDRspID rspID = cascadeBoxRequestRetryHandler.retryRequest(batchRequestInfo, targetService, onlyUpdateDbReqList, needOperSrvInfoList);

            // 重置上下文状态
            resetContext.resetContextStatus(context, rspID.getRequestID());

            return rspID;
        } finally {
            // Clears every ThreadContext entry, not just the routing key, whether the retry
            // succeeds or throws.
            ThreadContext.clearAll();
        }
    }

    /**
     * rollbackFailedRequest
     *
     * @param requestID
     * @param force
     * @return
     * @throws ServiceException
     */
    @Override
    public CUDRspID rollbackFailedRequest(HttpContext context, String requestID, String force) throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        LOGGER.warn("RollbackFailedRequest start, requestID:{}, force:{}.", requestID, force);
        //校验当前请求对象是否存在
        RequestInfo currentRequestInfo = requestDao.getMoById(requestID);
        cascadingRequestRollbackHandler.checkInputRequest(requestID, currentRequestInfo);

        //根据当前request获取多个聚合request对象,按照顺序倒叙获取多个聚合request
        List<String> requestIdList = checkNullAndGetBatchAcRequestIdList(currentRequestInfo);
        List<RequestInfo> requestInfoList = requestDao.getMoWithoutExByIds(requestIdList);
        // Any id without a matching record fails the whole rollback, e.g. 3 member ids but 2
        // records found gives 404.
        if (CollectionUtils.isEmpty(requestInfoList) || requestInfoList.size() != requestIdList.size()) {
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, 404);
        }

        //校验操作类型是否是创建，更新，删除操作。对于成功回退和未成功回退进行分别处理
        List<RequestInfo> needRollBackReqs = validActionTypeAndGetNeedRollBackRequests(requestInfoList);

        //多个聚合request根据service情况拆分为已提交的service和未提交的service
        List<ServiceInfo> unCommitServiceList = new ArrayList<>();
        List<ServiceInfo> commitServiceList = new ArrayList<>();
        // Walks the list backwards, so members [a, b, c] are added to the service lists as c, b,
        // a.
        for (int i = needRollBackReqs.size() - 1; i >= 0; i--) {
            RequestInfo requestInfo = needRollBackReqs.get(i);
            String curRequestId = requestInfo.getId();
            ServiceInfo serviceInfo = memberServiceDao.getMoById(requestInfo.getServiceID());
            // A committed service must pass the validator's request-id and finished check before
            // it is queued.
            if (serviceInfo != null) {
                //service对象存在，表示该聚合service已经提交
                validator.isSameRequestIdAndFinished(curRequestId, requestInfo.getIsFinished(), serviceInfo, curRequestId);
                commitServiceList.add(serviceInfo);
            } else {
                //service对象不存在，从待提交service表入手
                serviceInfo = uncommittedMemberServiceDao.getMoById(requestInfo.getServiceID());
                // A service found in neither table stops the rollback with 404 before the handler
                // runs.
                if (serviceInfo == null) {
                    //表示该聚合Request,既没有提交service成功，也不在待提交表中
                    throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404);
                } else {
                    //service对象不存在，从待提交service表存在
                    unCommitServiceList.add(serviceInfo);
                }
            }
        }
        return cascadingRequestRollbackHandler
                .rollbackService(unCommitServiceList, commitServiceList, currentRequestInfo, force);
    }

    /**
     * Fails with 404 when the request has no member requests, since rollback works only on those.
     */
    private List<String> checkNullAndGetBatchAcRequestIdList(RequestInfo requestInfo) throws BadReqException {
        List<String> requestIdList = requestInfo.getMemberRequests();
        if (CollectionUtils.isEmpty(requestIdList)) {
            LOGGER.error("Request does not exist member request, can't do retry operation.");
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, 404);
        }
        return requestIdList;
    }

    /**
     * The action-type check runs before the success check, so an invalid type throws even for a
     * request already rolled back.
     */
    private List<RequestInfo> validActionTypeAndGetNeedRollBackRequests(List<RequestInfo> requestInfoList)
            throws BadReqException {
        List<RequestInfo> needRollBackReqs = new ArrayList<>();
        for (RequestInfo request : requestInfoList) {
            //校验request的action type是否是创建，更新，删除操作
            validator.isRollbackCreateOrUpdateOrDeleteService(request.getActionType(), request.getId());
            if (cascadingRequestRollbackHandler.isRollBackSuccess(request)) {
                continue;
            }
            needRollBackReqs.add(request);
        }
        return needRollBackReqs;
    }
}
