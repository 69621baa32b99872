/*
 * Starts a named workflow on one service instance and blocks until it finishes, then returns the
 * workflow's result. executeRefWorkflow builds the workflow parameters, validates that the service
 * can be synchronised, and starts the workflow through the workflow handler. It then polls the
 * workflow every five seconds within the requested time budget. Unlike the state synchronisation
 * handler, it revalidates the service before each poll and takes no lock, and it judges success by
 * the absence of error information rather than by an HTTP code.
 */
package com.huawei.dsoe.dsoemanagementservice.sharedref;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.handler.workflow.WorkflowServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.RefRpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceOperationValidator;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.rest.util.RestTransferUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 工作流处理类
 */
@Component
public class RefWorkflowHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(RefWorkflowHandler.class);

    /**
     * Pause between polls and the divisor for the poll count; with the default budget of 300 the
     * workflow is polled at most 60 times.
     */
    private static final int LOOP_SECONDS = 5;

    private static final int DEFAULT_TIMEOUT = 300;

    @Resource
    private ServiceOperationValidator validator;

    @Resource
    private WorkflowServiceHandler workFlowHandler;

    @Resource
    private ServiceCommonValidator serviceValidator;

    /**
     * 执行工作流并等待调用结果
     *
     * @param context http上下文
     * @param reqPara 请求参数
     * @return 执行结果
     * @throws ServiceException 异常
     */
    public RpcResultInfo executeRefWorkflow(HttpContext context, RefRpcReqPara reqPara) throws ServiceException {
        // Built first so that the logged request ID is the one sent, whether it comes from the
        // caller or is newly created.
        RpcReqPara rpcReqPara = buildRpcReqPara(reqPara);
        LOGGER.warn("start executeRefWorkflow, serviceId = {}, serviceType = {}, workflowName = {}, requestId = {}",
                reqPara.getTargetId(), reqPara.getTargetType(), reqPara.getWorkflowName(), rpcReqPara.getRequestID());

        CUDRspID request = execWorkflowForServiceInstance(context, reqPara.getTargetId(), reqPara.getWorkflowName(),
                rpcReqPara);
        LOGGER.warn("executeRefWorkflow async returned");

        return waiting4WorkflowResult(reqPara, request);
    }

    private CUDRspID execWorkflowForServiceInstance(HttpContext context, String serviceID, String workflowName,
            RpcReqPara operationReqPara) throws ServiceException {
        // 执行同步校验
        ServiceInfo serviceInfo = validator.validateSyncService(serviceID);

        LOGGER.info("execWorkflowForServiceInstance.{}", LogHelper.log(serviceInfo));

        return workFlowHandler.execWorkflowForServiceInstance(context, workflowName, serviceInfo, operationReqPara);
    }

    private RpcResultInfo waiting4WorkflowResult(RefRpcReqPara reqPara, CUDRspID request) throws ServiceException {
        int count = 0;
        int loopCount = getLoopCount(reqPara);

        while (count < loopCount) {
            // Runs before every poll, so a service that no longer passes validation ends the wait
            // with that exception instead of running to the timeout.
            serviceValidator.validateService(request.getServiceID());

            RpcResultInfo result = workFlowHandler.getWorkflow(request.getRequestID());
            // A null result, or an isFinished flag other than "true" in any letter case, means
            // another poll after the pause.
            if (isFinished(result)) {
                return processRpcResult(result);
            }

            try {
                TimeUnit.SECONDS.sleep(LOOP_SECONDS);
                count++;
            } catch (InterruptedException e) {
                LOGGER.warn("sleep was interrupted");
                throw new InnerServiceException("management.inner_process.failed", "sleep was interrupted");
            }
        }

        LOGGER.warn("Workflow timeout, serviceId = {}, requestId = {}", request.getServiceID(),
                request.getRequestID());
        throw new InnerServiceException(ExceptionErrorCode.REQUEST_TIMEOUT);
    }

    /**
     * The result is returned when its error text is empty, whatever its HTTP code. Otherwise the
     * error text is parsed into an exception model and rethrown as the matching exception.
     */
    private RpcResultInfo processRpcResult(RpcResultInfo result) throws ServiceException {
        LOGGER.warn("executeRefWorkflow finished, status = {}, error = {}, hasOutput = {}", result.getResultHTTPCode(),
                result.getErrorInfo(), !JsonUtil.isNull(result.getOutputs()));

        if (isSucceed(result)) {
            return result;
        }

        if (StringUtils.isNotEmpty(result.getErrorInfo())) {
            BaseExceptionMo baseExceptionMo = RestTransferUtil.transferResponse(result.getErrorInfo(),
                    BaseExceptionMo.class);
            throw ExceptionHelper.transMOtoException(baseExceptionMo);
        }

        throw new InnerServiceException("management.inner_process.failed", "workflow response error");
    }

    private int getLoopCount(RefRpcReqPara reqPara) {
        final Integer reqTimeout = reqPara.getReqTimeout();
        int maxSeconds = (reqTimeout != null && reqTimeout > 0) ? reqTimeout : DEFAULT_TIMEOUT;
        // Example: a timeout of 12 gives 2 polls, because integer division drops the remainder. A
        // timeout under 5 gives none, so the timeout exception follows at once.
        return maxSeconds / LOOP_SECONDS;
    }

    private boolean isFinished(RpcResultInfo result) {
        return Objects.nonNull(result) && Boolean.parseBoolean(result.getIsFinished());
    }

    private boolean isSucceed(RpcResultInfo result) {
        return StringUtils.isEmpty(result.getErrorInfo());
    }

    /**
     * Only the request ID, comment, timeout and input are carried over from the caller's
     * parameters; the request ID is replaced by a new UUID when empty.
     */
    private RpcReqPara buildRpcReqPara(RefRpcReqPara reqPara) {
        RpcReqPara rpcReqPara = new RpcReqPara();
        rpcReqPara.setRequestID(StringUtils.isNotEmpty(reqPara.getRequestID()) ? reqPara.getRequestID()
                : UUIDUtils.createUuid());
        rpcReqPara.setReqComment(reqPara.getReqComment());
        rpcReqPara.setReqTimeout(reqPara.getReqTimeout());
        rpcReqPara.setInputInfo(reqPara.getInputInfo());
        return rpcReqPara;
    }
}
