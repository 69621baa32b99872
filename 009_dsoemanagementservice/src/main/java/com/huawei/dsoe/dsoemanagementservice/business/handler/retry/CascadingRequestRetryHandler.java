/*
 * Checks a retry request for a batch (parent) request and then starts a cascading retry of its
 * member services. A caller first uses checkBatchRequestInfo to stop early when the parent request
 * is missing or already finished successfully. It then uses checkRetryRequest to load every member
 * request and sort them into two caller-supplied lists: requests that only need a database update,
 * and services to replay in member-request order. retryRequest takes those two lists, saves the
 * database-only requests as finished and builds the cascading action parameter from the rest,
 * while processAction writes the uncommitted state and hands the parameter to the asynchronous
 * retry executor.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.retry;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.builder.retry.RetryAcParamCascadeBatchBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.retry.RetryCascadingServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.executor.cascading.CascadingRetryExecutor;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractCascadingHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.impl.ContextOper;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.retry.RetryAcCascadeCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 级联重试逻辑
 *
 */
@Component
public class CascadingRequestRetryHandler extends AbstractCascadingHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingRequestRetryHandler.class);

    @Autowired
    @Lazy
    private RequestDao requestDao;

    /**
     * Committed service store, searched first by getService; uncommittedMemberServiceDao below is
     * read only when a service id is not found here.
     */
    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDaoImpl memberServiceDao;

    @Resource(name = "uncommittedMemberServiceDao")
    @Lazy
    private MemberServiceDaoImpl uncommittedMemberServiceDao;

    @Resource
    private CascadingRetryExecutor cascadingRetryExecutor;

    /**
     * Used only to reset the context status when the parent request turns out to need no retry.
     */
    @Resource
    @Lazy
    private ContextOper resetContext;

    @Resource(name = "RetryCascadingServiceDBCommitter")
    private RetryCascadingServiceDBCommitter retryDbCommitter;

    /**
     * 重放
     * 
     * @param batchRequest 父请求
     * @param targetServiceInfo 传进来的子服务
     * @param onlyUpdateDbReqList 只更新数据库的请求
     * @param needOperSrvInfoList 需要重放的服务
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    public CUDRspID retryRequest(RequestInfo batchRequest, ServiceInfo targetServiceInfo,
            List<RequestInfo> onlyUpdateDbReqList, List<ServiceInfo> needOperSrvInfoList)
            throws ServiceException {
        // 先将只需更新数据库的请求置为完成并写回数据库
        for (RequestInfo tempReq : onlyUpdateDbReqList) {
            // Each request here is a TERMINATED member whose service was found in neither store,
            // so it is only marked finished and saved, and it takes no part in the action built
            // below.
            RetryAcCascadeCommonUtil.updateReqFinished(tempReq, true);
            requestDao.updateMo(tempReq);
        }

        // The action is built from the parent request, the target service and the replay list,
        // which checkRetryRequest has already ordered by member request id.
        CascadingActionParameter actionParameter =
                new RetryAcParamCascadeBatchBuilder(batchRequest, targetServiceInfo, needOperSrvInfoList)
                        .buildAction();
        return process(actionParameter);
    }

    @Override
    protected void processAction(CascadingActionParameter actionParameter) throws ServiceException {
        // The uncommitted database write runs first, on the calling thread, so it has completed
        // before the executor starts the retry asynchronously.
        retryDbCommitter.unCommit(actionParameter);
        cascadingRetryExecutor.asyncExecute(actionParameter, new ThreadContextTransfer());
    }

    /**
     * 校验请求id和请求信息
     * 
     * @param context 请求上下文
     * @param requestID 请求ID
     * @param batchRequestInfo 请求信息
     * @return Optional<CUDRspID>
     * @throws ServiceException BadReq异常
     */
    public Optional<CUDRspID> checkBatchRequestInfo(HttpContext context, String requestID, RequestInfo batchRequestInfo)
            throws ServiceException {
        // A missing parent request is reported as REQUEST_NOT_EXIST with status 404.
        if (null == batchRequestInfo) {
            LOGGER.error("Request Id {} does not exist, can't do retry operation.", requestID);
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }

        // A parent that is finished with a 2xx result code needs no retry, and the response
        // carries only its id after the context status is reset. Any other state, such as finished
        // with an error code or still unfinished, returns empty so the caller goes on to
        // checkRetryRequest.
        if (IsFinish.TRUE.toString().equals(batchRequestInfo.getIsFinished())
                && HttpStatus.isSuccess(batchRequestInfo.getResultHTTPCode())) {
            LOGGER.info("Request {} is successful, on need to retry.", requestID);
            CUDRspID cudRspID = new CUDRspID();
            cudRspID.setRequestID(requestID);

            // 重置上下文状态
            resetContext.resetContextStatus(context, requestID);
            return Optional.of(cudRspID);
        }

        return Optional.empty();
    }

    /**
     * 重放检查
     * 
     * @param batchRequestInfo batch请求
     * @param onlyUpdateDbReqList 只更新数据库的请求
     * @param needOperSrvInfoList 重放的服务
     * @throws ServiceException BadReq异常
     */
    public void checkRetryRequest(RequestInfo batchRequestInfo, List<RequestInfo> onlyUpdateDbReqList,
            List<ServiceInfo> needOperSrvInfoList) throws ServiceException {

        // 取出父请求下所有子请求id
        List<String> requestIdList = getBatchAcRequestIdList(batchRequestInfo);

        // 检查父请求所有子请求是否存在以及id和返回的信息数量是否匹配
        List<RequestInfo> requestInfoList = checkReqIdAndInfoSize(requestIdList);

        // 除去已完成且成功的请求
        List<RequestInfo> needOperateRequestList = getNeedOperateReqList(requestInfoList);

        // Filled in database order by checkRequestAndServiceInfo; the loop below copies it into
        // needOperSrvInfoList in member-request order.
        List<ServiceInfo> oldNeedOperSrvInfoList = new ArrayList<>();

        checkRequestAndServiceInfo(needOperateRequestList, onlyUpdateDbReqList, oldNeedOperSrvInfoList);

        // 按照子请求id的顺序重新排序
        for (String tempReqId : requestIdList) {
            // For each member id the first service whose request has that id is taken, and ids
            // with no matching service, such as successful or database-only requests, are skipped.
            // Example: ids r1, r2, r3 with services found for r3 and r1 gives r1 then r3.
            ServiceInfo findService = null;
            for (ServiceInfo tempService : oldNeedOperSrvInfoList) {
                if (tempReqId.equals(tempService.getRequestInfo().getId())) {
                    findService = tempService;
                    break;
                }
            }

            if (null != findService) {
                needOperSrvInfoList.add(findService);
            }
        }
    }

    /**
     * A null parent yields an empty list, which checkReqIdAndInfoSize then rejects; a parent with
     * no member requests is rejected here with 404.
     */
    private List<String> getBatchAcRequestIdList(RequestInfo requestInfo) throws BadReqException {
        if (null == requestInfo) {
            return new ArrayList<>(0);
        }

        List<String> requestIdList = requestInfo.getMemberRequests();

        if (CollectionUtils.isEmpty(requestIdList)) {
            LOGGER.error("Request does not exist member request, can't do retry operation.");
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
        return requestIdList;
    }

    private List<RequestInfo> checkReqIdAndInfoSize(List<String> requestIdList) throws ServiceException {
        // Both a missing DAO and an empty id list end as REQUEST_NOT_EXIST with 404 before any
        // load is tried.
        if (null == requestDao || CollectionUtils.isEmpty(requestIdList)) {
            LOGGER.error("Request Dao is null, or request id list is empty, can't do retry operation.");
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }

        List<RequestInfo> requestInfoList = requestDao.getMoByIds(requestIdList);
        // Every id must resolve. For example, 3 member ids but only 2 stored requests fails the
        // whole retry instead of replaying the 2 that were found.
        if (CollectionUtils.isEmpty(requestInfoList) || requestIdList.size() != requestInfoList.size()) {
            LOGGER.error("Request does not exist member request, can't do retry operation.");
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
        }
        return requestInfoList;
    }

    private List<RequestInfo> getNeedOperateReqList(List<RequestInfo> requestInfoList) {
        List<RequestInfo> needOperateRequestList = new ArrayList<>();

        if (CollectionUtils.isEmpty(requestInfoList)) {
            return needOperateRequestList;
        }

        // Keeps every request that is unfinished or finished with a non-2xx result code; only
        // finished-and-successful ones are dropped.
        for (RequestInfo tempRequest : requestInfoList) {
            if (IsFinish.TRUE.toString().equals(tempRequest.getIsFinished())
                    && HttpStatus.isSuccess(tempRequest.getResultHTTPCode())) {
                continue;
            }

            needOperateRequestList.add(tempRequest);
        }

        return needOperateRequestList;
    }

    private void checkRequestAndServiceInfo(List<RequestInfo> needOperateRequestList,
            List<RequestInfo> onlyUpdateDbReqList, List<ServiceInfo> needOperSrvInfoList) throws ServiceException {
        // A TERMINATED request whose service is gone goes to onlyUpdateDbReqList. Any other
        // request without a service is an error. Requests with a service pass the checks below and
        // go into needOperSrvInfoList. The first failing request aborts the whole check by
        // exception, with both output lists left partly filled.
        for (RequestInfo tempReq : needOperateRequestList) {
            Optional<ServiceInfo> tempServiceInfo = getService(tempReq.getServiceID());
            if (ProvisionStateEnum.TERMINATED.getName().equals(tempReq.getIntentProvisonState())) {
                if (!tempServiceInfo.isPresent()) {
                    onlyUpdateDbReqList.add(tempReq);
                    continue;
                }
            } else {
                if (!tempServiceInfo.isPresent()) {
                    LOGGER.error("This request id:{}, no related service id:{}", tempReq.getId(),
                            tempReq.getServiceID());
                    throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST, HttpStatus.NOT_FOUND_404);
                }
            }

            // The Optional is present here, because both branches above either continue or throw
            // when it is empty.
            ServiceInfo tempService = tempServiceInfo.get();

            // 获取service需要检查请求是否存在并且和返回的请求实例是否相同
            if (tempService.getRequestInfo() == null) {
                LOGGER.error("This service Id {}, no request info", tempService.getId());
                throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
            } else if (!tempService.getRequestInfo().getId().equals(tempReq.getId())) {
                throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpStatus.NOT_FOUND_404);
            }

            // designed或inactive状态的服务无法重放
            if (ProvisionStateEnum.DESIGNED.getName().equals(tempService.getIntentProvisonState())
                    || ProvisionStateEnum.PROVISIONEDINACTIVE.getName().equals(tempService.getIntentProvisonState())) {
                LOGGER.error("Service intentProvisionState is designed or inactive.", tempService.getId());
                throw new BadReqException(ExceptionErrorCode.UNCOMMITED_SERVICE_EXIST);
            }

            // Further per-service checks on rollback and finished state are handed to the shared
            // retry utility before the service is accepted.
            RetryAcCascadeCommonUtil.checkRollbackAndFinishedService(tempService);

            needOperSrvInfoList.add(tempService);
        }
    }

    public Optional<ServiceInfo> getService(String tempServiceID) throws ServiceException {
        // With either store unavailable no lookup is made, and the empty result makes
        // checkRequestAndServiceInfo treat the service as missing.
        if (null == memberServiceDao || null == uncommittedMemberServiceDao) {
            return Optional.empty();
        }

        // 优先在已提交数据库中取出服务，没有取到再在未提交数据库取
        ServiceInfo serviceInfo = memberServiceDao.getMoById(tempServiceID);
        if (null == serviceInfo) {
            serviceInfo = uncommittedMemberServiceDao.getMoById(tempServiceID);
        }

        if (null != serviceInfo && null != serviceInfo.getRequestInfo()) {
            // The request attached to the loaded service is replaced by the one read from
            // requestDao under the same id, so callers compare against the stored request.
            serviceInfo.setRequestInfo(requestDao.getMoById(serviceInfo.getRequestInfo().getId()));
        }

        return Optional.ofNullable(serviceInfo);
    }

}
