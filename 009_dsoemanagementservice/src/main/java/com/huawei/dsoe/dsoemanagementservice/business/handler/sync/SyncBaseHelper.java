/*
 * Base for the sync handlers, holding the steps they share. A handler's execute builds a root
 * request, builds one request for each service in the member tree and runs the pre-request hook.
 * It then calls doAsyncTask, which locks the members, saves the root request and gives the service
 * and this worker to SyncExecutor. SyncExecutor runs the work synchronously or asynchronously
 * according to a thread-local flag. The remaining helpers support each handler's doWork: sending a
 * fulfillment task, marking a request finished, and refreshing attributes before the after-action
 * script and status inference. Subclasses supply the logger used in the shared code.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.committer.SyncServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ImplInfoHelper;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.ServiceImplChecker;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.statusprocess.StatusProcessor;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class SyncBaseHelper implements ISyncWorker {
    @Lazy
    @Autowired
    SyncServiceDBCommitter dbCommitter;

    @Lazy
    @Autowired
    ImplBaseHelper implBaseHelper;
    @Autowired
    @Lazy
    ServiceImplChecker serviceImplChecker;

    @Lazy
    @Resource
    private CommonHandler commonHandler;

    @Lazy
    @Resource
    private ServiceHookInvoker serviceHookInvoker;

    @Autowired
    @Lazy
    private DSOEFulfillmentServiceDelegateV2 fulfillmentDelegate;

    @Resource
    @Lazy
    private ImplInfoHelper implInfoHelper;

    @Lazy
    @Autowired
    private SyncExecutor syncExecutor;

    @Autowired
    @Lazy
    private SyncLockHelper syncLockHelper;

    /**
     * Recursively gives every service in the tree its own request. Each member is passed parentID
     * when it is non-null, otherwise this request's ID, so a call with the root ID flattens the
     * tree. Example: root R, service S, member M, grandmember N gives S, M and N all the parent R.
     */
    void buildRequest(ServiceInfo serviceInfo, OperationReqPara reqPara, ActionType actionType,
        String parentID) throws ServiceException {
        RequestInfo requestInfo = buildRequest(serviceInfo, reqPara, actionType);
        requestInfo.setParentID(parentID);
        if (Objects.nonNull(parentID)
            && StringUtils.equalsIgnoreCase(requestInfo.getId(), reqPara.getRequestID())) {
            // 内部创建请求，requestID不能和外部传入的相同
            requestInfo.setId(UUIDUtils.createUuid());
        }
        // The request is attached before recursing, and doPreHook later reads it from the service.
        serviceInfo.setRequestInfo(requestInfo);

        // A null or empty member list ends the recursion at this service.
        if (CollectionUtils.isEmpty(serviceInfo.getMemberServiceList())) {
            return;
        }
        String nextParent = Objects.nonNull(parentID) ? parentID : requestInfo.getId();
        for (ServiceInfo member : serviceInfo.getMemberServiceList()) {
            buildRequest(member, reqPara, actionType, nextParent);
        }
    }

    /**
     * Builds one RequestInfo from the parameters and the thread's global HttpContext and copies
     * the service's intent provision state onto it; unlike the overload above, it neither sets a
     * parent nor attaches the request to the service.
     */
    RequestInfo buildRequest(ServiceInfo serviceInfo, OperationReqPara reqPara, ActionType actionType)
        throws ServiceException {
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, reqPara.getRequestID(),
            reqPara.getReqComment(), Boolean.FALSE.toString(), reqPara.getReqTimeout());
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        RequestInfo requestInfo = commonHandler.makeRequestInfo(context, serviceInfo, reqBasicInfo,
            reqPara.getCustomizedParam());
        requestInfo.setIntentProvisonState(serviceInfo.getIntentProvisonState());
        return requestInfo;
    }

    /**
     * Precondition: the four-argument buildRequest has already set serviceInfo's request, since
     * the hook is given serviceInfo.getRequestInfo(). Only the top-level service is passed, not
     * each member.
     */
    void doPreHook(ServiceInfo serviceInfo, ActionType actionType) throws ServiceException {
        HookPluginParam pluginParam = new HookPluginParam();
        pluginParam.setHttpContext(HttpContextThreadLocalUtil.getGlobalHttpContext())
            .setRequestInfo(serviceInfo.getRequestInfo())
            .setOldServiceInfo(serviceInfo)
            .setActionType(actionType.getName());
        serviceHookInvoker.preRequest(pluginParam);
    }

    /**
     * Plain pass-through with no status check; callers must inspect the result's HTTP code
     * themselves.
     */
    ImplResult doFulfillmentTask(TaskInfo taskInfo) {
        return fulfillmentDelegate.createTask(taskInfo);
    }

    ThreadContextTransfer buildThreadContext() {
        return new ThreadContextTransfer();
    }

    /**
     * Marks the request finished at the current time with end progress; errorInfo may be null, as
     * on a 200 result.
     */
    void buildFinishRequest(RequestInfo request, int httpCode, String errorInfo) {
        request.setIsFinished(Boolean.TRUE.toString());
        request.setResultHTTPCode(httpCode);
        request.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        request.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        request.setErrorInfo(errorInfo);
    }

    /**
     * The after-action script runs before status inference, so the inferred status reflects what
     * the script changed.
     */
    void executeAfterAction(ServiceInfo targetService, ImplInfo currentImpl)
        throws ServiceException {
        implInfoHelper.executeAfterActionScript(targetService, currentImpl);
        StatusProcessor.statusInfer(targetService, currentImpl);
    }

    /**
     * Returns currentImpl, with attributes filled back and after-actions run, only when
     * refreshImplAttributes returns true; otherwise it returns null and currentImpl gets no
     * after-actions.
     */
    ImplInfo refreshAndUpdateAttributes(ServiceInfo targetService, ImplInfo currentImpl,
        ImplInfo actualImpl) throws ServiceException {
        if (implInfoHelper.refreshImplAttributes(actualImpl.getFulfillmentImpl(),
            currentImpl.getFulfillmentImpl())) {
            implInfoHelper.fillBackImplAttributes(currentImpl);
            executeAfterAction(targetService, currentImpl);
            return currentImpl;
        }
        return null;
    }

    /**
     * Case-insensitive match on "true"; a null or any other state counts as not consistent.
     */
    boolean isConsist(ServiceInfo targetService) {
        return StringUtils.equalsIgnoreCase(targetService.getConsistentState(),
            Boolean.TRUE.toString());
    }

    /**
     * Members are locked and the root request saved before any work starts. Only a
     * synchronizedMode thread parameter equal to "true" (any case) runs the work on this thread;
     * null or any other value goes async, and only that branch uses the passed context.
     */
    void doAsyncTask(ServiceInfo targetService, RequestInfo rootRequest,
        ThreadContextTransfer context) throws ServiceException {
        // 锁住所有成员
        syncLockHelper.lockMembers(targetService);
        dbCommitter.saveRequest(rootRequest);
        String syncMode = ThreadContextTransfer.getLocalParam("synchronizedMode", String.class);
        if (Boolean.TRUE.toString().equalsIgnoreCase(syncMode)) {
            getLogger().warn("sync task execute in synchronized mode");
            syncExecutor.doSyncTask(targetService, rootRequest, this);
        }
        else {
            syncExecutor.doAsyncTask(targetService, rootRequest, context, this);
        }
    }

    /**
     * Lets the shared code log under the concrete handler's logger.
     */
    abstract Logger getLogger();
}
