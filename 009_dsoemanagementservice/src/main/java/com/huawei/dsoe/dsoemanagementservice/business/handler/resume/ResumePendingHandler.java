/*
 * Resumes a service whose fulfillment is pending, in two phases. resumePending runs on the request
 * thread: it builds a MODIFY request, stores it through UnionDao, records first-period progress
 * and starts doAsyncTask through the self reference, then returns the service and request IDs at
 * once. doAsyncTask restores the captured thread context, asks the fulfillment API to resume, and
 * merges any returned impl into the stored impl. When the returned node map is non-empty, that
 * merge also runs status inference and updates the pending state. It then finishes the request,
 * updates the service only if it is no longer pending, and always releases the service lock in
 * finally.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.resume;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.FulfillmentNodeHandler;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.PendingStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.fulfillmentapi.FulfillmentAPIService;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplRefresher;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.operator.ServiceImplOperator;
import com.huawei.dsoe.dsoemanagementservice.statusprocess.StatusProcessor;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

/**
 * 服务恢复pending处理
 */

@Component
@EnableAsync
public class ResumePendingHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResumePendingHandler.class);

    @Resource
    private UnionDao unionDao;

    @Resource
    private ImplDao implDao;
    
    @Resource
    private RequestDao requestDao;

    @Resource
    private CommonHandler commonHandler;

    @Resource(name = "serviceDao")
    private ServiceDao serviceDao;

    @Resource
    private FulfillmentAPIService fulfillmentAPIService; 

    @Resource
    private ImplInfoHelper implInfoHelper;

    @Autowired
    private ServiceImplRefresher serviceImplRefresher;

    @Resource
    private ServiceImplOperator serviceImplOperator;

    @Resource
    private LockOperator lockOperator;

    @Lazy
    @Autowired
    private ResumePendingHandler self;

    public CUDRspID resumePending(HttpContext context, ServiceInfo serviceInfo,
            OperationReqPara operationReqPara) throws ServiceException {
        // 1、创建requestInfo
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.MODIFY, operationReqPara.getRequestID(),
                operationReqPara.getReqComment(), IsFinish.FALSE.getName(), operationReqPara.getReqTimeout());
        // No customized parameter is passed, and the new request replaces the service's current
        // request info.
        RequestInfo resumeRequest = commonHandler.makeRequestInfo(context, serviceInfo, reqBasicInfo, null);
        serviceInfo.setRequestInfo(resumeRequest);
        resumeRequest.setIntentProvisonState(serviceInfo.getIntentProvisonState());

        //2、增加request 及修改服务内部状态为processing
        LOGGER.warn("resumePending start, serviceID:{}, requestID:{}.", serviceInfo.getId(), resumeRequest.getId());
        unionDao.addOrUpdateRequest(serviceInfo);
        //3、异步resumePending
        ImplInfo currImplInfo = implDao.getMoById(serviceInfo.getImplID());
        // Created on the request thread so that doAsyncTask can restore the same context in the
        // executor thread before calling fulfillment.
        ThreadContextTransfer threadContext = new ThreadContextTransfer();
        resumeRequest.setProgress(RequestProgressEnum.FIRST_PERIOD_PROGRESS.getValue());
        // Progress is saved before the async task starts, so a reader sees the first period while
        // fulfillment runs.
        requestDao.updateMo(resumeRequest);

        self.doAsyncTask(serviceInfo, currImplInfo, threadContext);

        LOGGER.warn("resumePending doAsyncTask start, serviceID:{}, requestID:{}",
                serviceInfo.getId(), resumeRequest.getId());
        
        // Returns while the async task may still be running; the final result is written later to
        // the same request.
        return commonHandler.constructCUDRspID(serviceInfo.getId(), resumeRequest.getId());
    }

    /**
     * An exception from the fulfillment call or the DB updates skips the remaining steps, but
     * finally still unlocks the service.
     */
    @Async("asyncExecutor")
    public void doAsyncTask(ServiceInfo serviceInfo, ImplInfo currImplInfo, ThreadContextTransfer threadContext)
            throws ServiceException {
        try {
            threadContext.recoverContext();
            ImplResult implResult = fulfillmentAPIService.resumePendingFulfillment(serviceInfo, currImplInfo);
            ImplInfo implInfo = implResult.getImplInfo();
            // With no impl returned, the request is still marked finished and the pending state
            // stays as it was.
            if (implInfo != null) {
                dealImplInfo(serviceInfo, implResult, implInfo);
            }
            // 更新requestInfo
            updateRequestFinish(serviceInfo.getRequestInfo(), implResult, serviceInfo);
            // 将完成的request写入DB
            requestDao.updateMo(serviceInfo.getRequestInfo());
            // pending状态已解除时更新服务
            if (PendingStateEnum.FALSE.getName().equals(serviceInfo.getPendingState())) {
                // dealImplInfo may clear the pending state, so the service is written only once
                // pending is false; the request was already written without it.
                serviceDao.updateMoNoRequest(serviceInfo);
            }
        } finally {
            // 将悲观锁删除
            lockOperator.unLock(serviceInfo);
        }
    }

    private void dealImplInfo(ServiceInfo currService, ImplResult implResult, ImplInfo implInfo) throws ServiceException{
        // Works on the stored impl: the fulfillment impl is always replaced, even with null, and
        // the work plan only when one is returned.
        ImplInfo dbImplInfo = implDao.getMoById(implInfo.getId());
        ServiceImplExt fulfillmentImpl = implInfo.getFulfillmentImpl();
        dbImplInfo.setFulfillmentImpl(fulfillmentImpl);
        if (implInfo.getWorkPlan() != null) {
            dbImplInfo.setWorkPlan(implInfo.getWorkPlan());
        }

        // 根据返回结果去操作status作进一步的处理
        if (nodesComplete(fulfillmentImpl)) {
            // Status processing and the pending update only run when the returned fulfillment has
            // nodes; otherwise only the impl is written.
            serviceImplOperator.processFulfillmentResult(dbImplInfo);
            execStatusFieldProcess(ActionType.MODIFY.getName(), currService, implResult, dbImplInfo);

            //根据返回结果去更新pending的状态
            FulfillmentNodeHandler.updateServicePendingState(currService, fulfillmentImpl);
        }
        // 将impl实例写入DB
        implDao.updateMo(dbImplInfo);
    }

    private boolean nodesComplete(ServiceImplExt fulfillmentImpl) {
        // Example: a null impl or an empty nodes map gives false, and a map with one node gives
        // true.
        return fulfillmentImpl != null && MapUtils.isNotEmpty(fulfillmentImpl.getNodes());
    }
    
    /**
     * 编排层无论成功或者失败都需要执行状态推导
     */
    private void execStatusFieldProcess(String actionType, ServiceInfo currService,
                                                ImplResult implResult, ImplInfo dbImplInfo) throws ServiceException {
        // On a failure code the fill-back, after-action script and refresh are skipped, and only
        // statusInfer runs.
        if (HttpCode.isSucess(implResult.getResultHTTPCode())) {
            implInfoHelper.fillBackImplAttributes(dbImplInfo);
            LOGGER.info("actionType is Modify,start to processOperStatus And AdminStatus");
            implInfoHelper.executeAfterActionScript(currService, dbImplInfo);

            executeRefreshScript(dbImplInfo.getFulfillmentImpl(), actionType);
        }
        StatusProcessor.statusInfer(currService, dbImplInfo);
    }

    private void executeRefreshScript(ServiceImplExt fulfillmentImpl, String actionType)
            throws ServiceException {
        // The same fulfillment impl is passed as both arguments, so inference and refresh work on
        // the stored impl in place.
        serviceImplRefresher.inferFulfillmentTree(fulfillmentImpl, fulfillmentImpl,
                actionType);

        implInfoHelper.refreshImpl(fulfillmentImpl, fulfillmentImpl, false);

    }

    private void updateRequestFinish(RequestInfo request, ImplResult fulfillmentResult,
                                        ServiceInfo uncommittedService) {
        // The request is finished whether or not fulfillment succeeded, and error info is set only
        // on failure.
        request.setIsFinished(IsFinish.TRUE.getName());
        request.setResultHTTPCode(fulfillmentResult.getResultHTTPCode());
        if (!HttpCode.isSucess(fulfillmentResult.getResultHTTPCode())) {
            String errorInfo =
                    GetErrorInfo.getFulfillmentErrorInfo(fulfillmentResult, uncommittedService.getName());
            // The logged code comes from the service's request, which is the same object as
            // request here, so it shows the code set just above.
            LOGGER.warn("{} finish resumePending failed:{}, {}", LogHelper.log(uncommittedService),
                    uncommittedService.getRequestInfo().getResultHTTPCode(),
                    errorInfo);
            request.setErrorInfo(errorInfo);
        }
        request.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        request.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        // Copied last so the request gets the intent state after any status inference done in
        // dealImplInfo.
        request.setIntentProvisonState(uncommittedService.getIntentProvisonState());
    }

}
