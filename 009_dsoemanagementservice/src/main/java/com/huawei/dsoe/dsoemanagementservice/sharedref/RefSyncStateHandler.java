/*
 * Runs a state synchronisation for one service and blocks until the resulting request finishes,
 * then returns the stored service. executeRefSyncState converts the caller's parameters and starts
 * the synchronisation under a per-service lock. It then polls the request record every five
 * seconds until the request is finished or the time budget runs out. A finished request without a
 * success HTTP code is turned into an exception, built from the stored error information when
 * there is any. The service is read back only after polling returns without an exception.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.handler.sync.SyncConsistStateHandler;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.RequestHandler;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefOperReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.privacyprotection.ServiceInfoPrivacyProtector;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceOperationValidator;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.rest.util.RestTransferUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Sync Handler
 */
@Component
@Lazy
public class RefSyncStateHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RefSyncStateHandler.class);

    /**
     * Pause between two polls, and also the divisor that turns a timeout into a poll count.
     */
    private static final int LOOP_SECONDS = 5;

    /**
     * Time budget used when the request gives no positive timeout.
     */
    private static final int DEFAULT_TIMEOUT = 300;

    /**
     * Passed to the lock call as its timeout.
     */
    private static final int TIMEOUT = 30;

    @Autowired
    @Lazy
    private RequestHandler requestHandler;

    @Resource
    @Lazy
    private ServiceOperationValidator validator;

    @Resource
    @Lazy
    private SyncConsistStateHandler syncConsistStateHandler;

    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;

    @Resource
    @Lazy
    private LockOperator lockOperator;

    /**
     * execute sync state of service and wait to finish
     *
     * @param context http context
     * @param operReqPara request parameters
     * @return service information
     * @throws ServiceException exception
     */
    public ServiceInformation executeRefSyncState(HttpContext context, RefOperReqPara operReqPara)
            throws ServiceException {
        LOGGER.warn("start executeRefSyncState, serviceId = {}, serviceType = {}", operReqPara.getTargetId(),
                operReqPara.getTargetType());

        CUDRspID request = syncServiceState(context, operReqPara.getTargetId(), buildReqPara(operReqPara));

        LOGGER.warn("executeRefSyncState async returned");
        // Returns only for a finished, successful request and throws otherwise, so reaching the
        // next line means the synchronisation succeeded.
        waiting4Result(operReqPara, request);

        // Read only after the wait, so it is taken once the request has finished.
        ServiceInfo serviceInfo = serviceDao.getMoById(operReqPara.getTargetId());
        ServiceInfoPrivacyProtector.processServiceIntent(serviceInfo);
        return serviceInfo;
    }

    /**
     * The lock is taken before the try block, so a failing lock call leaves nothing to release.
     * Once the lock is held, the finally block releases it and clears the thread parameters,
     * whether validation and execution succeed or throw.
     */
    private CUDRspID syncServiceState(HttpContext context, String serviceID, OperationReqPara operationReqPara)
            throws ServiceException {
        // 加锁
        lockOperator.lock(serviceID, TIMEOUT);

        try {
            // 校验服务是否可同步
            ServiceInfo serviceInfo = validator.validateSyncWhiteBoxService(serviceID);

            LOGGER.info("syncServiceState.{}", LogHelper.log(serviceInfo));

            HttpContextThreadLocalUtil.setGlobalHttpContext(context);
            // Marks the work on this thread as synchronous mode; the marker is cleared again in
            // the finally block.
            ThreadContextTransfer.appendThreadExtParam("synchronizedMode", Boolean.TRUE.toString());

            RequestInfo requestInfo = syncConsistStateHandler.execute(serviceInfo, operationReqPara);

            return buildCUDRspID(requestInfo);
        } finally {
            // 解锁
            lockOperator.unLock(serviceID);
            ThreadContextTransfer.clearLocalParam();
        }
    }

    private RequestInfo waiting4Result(RefOperReqPara reqPara, CUDRspID request) throws ServiceException {
        int count = 0;
        // Example: a timeout of 60 gives 12 polls, about a minute of waiting. No timeout, or one
        // of 0 or less, gives 300 / 5 = 60 polls. A timeout under 5 gives 0 polls, so the timeout
        // exception is thrown without any query.
        int loopCount = getLoopCount(reqPara);

        while (count < loopCount) {
            RequestInfo requestInfo = requestHandler.getRequest(request.getRequestID());
            // A missing request record counts as not finished and is polled again after the pause.
            if (isFinished(requestInfo)) {
                return buildResult(requestInfo);
            }

            try {
                TimeUnit.SECONDS.sleep(LOOP_SECONDS);
                count++;
            } catch (InterruptedException e) {
                LOGGER.warn("sleep was interrupted");
                throw new InnerServiceException("management.inner_process.failed", "sleep was interrupted");
            }
        }

        LOGGER.warn("Operation timeout, serviceId = {}, requestId = {}", request.getServiceID(),
                request.getRequestID());
        throw new InnerServiceException(ExceptionErrorCode.REQUEST_TIMEOUT);
    }

    /**
     * Success means a 2xx result code. Otherwise the stored error text, when present, is parsed
     * into an exception model and rethrown as the matching exception; a failure without error text
     * becomes a generic inner failure.
     */
    private RequestInfo buildResult(RequestInfo requestInfo) throws ServiceException {
        LOGGER.warn("executeRefSyncState finished, status = {}, error = {}", requestInfo.getResultHTTPCode(),
                requestInfo.getErrorInfo());

        if (isSucceed(requestInfo)) {
            return requestInfo;
        }

        if (StringUtils.isNotEmpty(requestInfo.getErrorInfo())) {
            BaseExceptionMo baseExceptionMo = RestTransferUtil.transferResponse(requestInfo.getErrorInfo(),
                    BaseExceptionMo.class);
            throw ExceptionHelper.transMOtoException(baseExceptionMo);
        }

        throw new InnerServiceException("management.inner_process.failed", "syncState response error");
    }

    private int getLoopCount(RefOperReqPara reqPara) {
        final Integer reqTimeout = reqPara.getReqTimeout();
        int maxSeconds = (reqTimeout != null && reqTimeout > 0) ? reqTimeout : DEFAULT_TIMEOUT;
        return maxSeconds / LOOP_SECONDS;
    }

    private boolean isFinished(RequestInfo requestInfo) {
        // The flag is stored as text, and only "true", in any letter case, counts as finished.
        return Objects.nonNull(requestInfo) && Boolean.parseBoolean(requestInfo.getIsFinished());
    }

    private boolean isSucceed(RequestInfo requestInfo) {
        return requestInfo.getResultHTTPCode() != null && HttpStatus.isSuccess(requestInfo.getResultHTTPCode());
    }

    /**
     * Keeps the caller's request ID when one is given, otherwise creates a new UUID.
     */
    private OperationReqPara buildReqPara(RefOperReqPara refRepPara) {
        OperationReqPara operReqPara = new OperationReqPara();
        operReqPara.setRequestID(StringUtils.isNotEmpty(refRepPara.getRequestID()) ? refRepPara.getRequestID()
                : UUIDUtils.createUuid());
        operReqPara.setReqComment(refRepPara.getReqComment());
        operReqPara.setReqTimeout(refRepPara.getReqTimeout());
        operReqPara.setCustomizedParam(refRepPara.getCustomizedParam());
        operReqPara.setIsAutoRollback(refRepPara.getIsAutoRollback());
        return operReqPara;
    }

    /**
     * The request ID used for polling comes from the record's own id, not from the ID placed in
     * the parameters.
     */
    private CUDRspID buildCUDRspID(RequestInfo requestInfo) {
        CUDRspID cudRspID = new CUDRspID();
        cudRspID.setServiceID(requestInfo.getServiceID());
        cudRspID.setRequestID(requestInfo.getId());
        return cudRspID;
    }
}
