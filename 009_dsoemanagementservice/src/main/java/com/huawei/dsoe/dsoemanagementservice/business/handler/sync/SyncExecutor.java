/*
 * Runs a consistency repair over a service tree, either on the "asyncExecutor" pool (doAsyncTask)
 * or in the caller's thread (doSyncTask). Both entry points collect the target's member services
 * and publish root and target service JSON as thread params. They then call executeAllService,
 * which groups the tree by depth and runs the worker deepest layer first, stopping at the first
 * error message. Two per-run ThreadLocal caches hold pre-work service copies and impl records, and
 * are handed by reference to a notification thread because ThreadLocals do not cross threads. The
 * request is marked finished with 200 or 500 and saved, and finally blocks release locks and clear
 * thread state.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.committer.SyncServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.constant.SyncType;
import com.huawei.dsoe.dsoemanagementservice.messagereport.MessageNotify;
import com.huawei.dsoe.dsoemanagementservice.messagereport.bean.ReportModel;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Service;

/**
 * 同步异步工作标准流程:
 * 1.建立请求树
 * 2.加锁
 * 3.建立处理树
 * 4.异步树遍历处理(专注服务本身的修复)
 * 5.发送通知
 * 6.保存请求
 * <p>
 * 执行动作：
 * 服务拓扑一致性修复 syncTop2Bottom
 */

@Lazy
@Service
@EnableAsync
public class SyncExecutor {
    /**
     * Impl records keyed by impl id, reset at the start of each executeAllService run; workers
     * such as SyncTop2BottomHandler put refreshed impls here, and the notify and post-hook paths
     * read them.
     */
    public static final ThreadLocal<Map<String, ImplInfo>> IMPL_CACHE = new ThreadLocal<>();

    /**
     * Deep copies of each service keyed by service id, taken just before that service's worker
     * runs, so reports can compare the state before and after the repair.
     */
    private static final ThreadLocal<Map<String, ServiceInfo>> PRE_SVC_CACHE = new ThreadLocal<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(SyncExecutor.class);

    private static final String ROOT_SERVICE = "rootService";

    private static final String TARGET_SERVICE = "targetService";
    /**
     * Present only while one member is being worked on; executeService removes it in its finally
     * block.
     */
    private static final String EXECUTING_SERVICE = "executingService";
    @Lazy
    @Autowired
    private SyncServiceDBCommitter dbCommitter;
    @Autowired
    @Lazy
    private SyncLockHelper syncLockHelper;
    @Resource
    @Lazy
    private MessageNotify messageNotify;
    @Lazy
    @Resource
    private ServiceHookInvoker serviceHookInvoker;

    /**
     * @param targetService 需要同步的服务
     * @param rootRequest   根任务
     * @param context       上下文内容
     * @param syncWorker    异步工作的逻辑
     * @throws ServiceException
     */
    @Async("asyncExecutor")
    public void doAsyncTask(ServiceInfo targetService, RequestInfo rootRequest, ThreadContextTransfer context,
        ISyncWorker syncWorker) throws ServiceException {
        // Declared outside the try so the finally block can unlock whatever collectMembers already
        // added, even if a later step throws.
        List<ServiceInfo> members = new ArrayList<>();
        try {
            // 长任务计数器+1
            LongRunningTaskCounter.getInstance().addTask();

            // 收集成员服务,结束时解锁
            syncLockHelper.collectMembers(targetService, members);

            LOGGER.warn("begin async task, serviceID:{},requestID:{}", targetService.getId(), rootRequest.getId());

            // 3.建立处理树
            context.recoverContext();
            // The root is the target itself when isRoot is true; otherwise it is loaded from the
            // database by root service id.
            ServiceInfo rootService = getRootService(targetService);
            ThreadContextTransfer.appendThreadExtParam(ROOT_SERVICE, DeepCopyOperator.copyToJsonNode(rootService));
            ThreadContextTransfer.appendThreadExtParam(TARGET_SERVICE, DeepCopyOperator.copyToJsonNode(targetService));

            // 4.异步树遍历处理
            String errorMsg = executeAllService(targetService, syncWorker);
            // Any non-null message, even an empty one, counts as failure and gives 500.
            int status = Objects.nonNull(errorMsg) ? 500 : 200;
            buildFinishRequest(rootRequest, status, errorMsg);

            // 后处理所需数据在通知线程启动前取出
            ServiceInfo newService = DeepCopyOperator.copy(targetService);
            // May be null: the target sits in layer 1 and runs last, so if a deeper layer fails
            // first, the target is never snapshotted.
            ServiceInfo preService = PRE_SVC_CACHE.get().get(targetService.getId());
            ServiceInfo oldService = preService == null ? null : DeepCopyOperator.copy(preService);
            // Null when neither the worker nor anything else cached the target's impl during the
            // run.
            ImplInfo targetImpl = IMPL_CACHE.get().get(targetService.getImplID());

            // 5.发送通知
            sendMessageNotify(targetService, context, PRE_SVC_CACHE.get(), IMPL_CACHE.get());

            // 6.保存请求
            dbCommitter.saveRequest(rootRequest);
            // 执行成功后处理动作
            if (ThreadContextTransfer.getLocalParam("syncType", SyncType.class) != null
                && 200 == status) {
                // Runs only when a syncType local param exists and the run succeeded. It receives
                // copies taken before the notify thread starts, because that thread clears member
                // lists on the same service objects.
                doPostHook(newService, oldService, targetImpl);
            }

        } finally {
            // 解锁
            syncLockHelper.unlockMembers(members);
            // Members are unlocked before the target, and each unlock failure is only logged, so
            // every step of this block still runs.
            syncLockHelper.unLock(targetService);
            ThreadContextTransfer.clearLocalParam();
            // Pool threads are reused, so the caches must be removed or the next task on this
            // thread would see stale maps.
            PRE_SVC_CACHE.remove();
            IMPL_CACHE.remove();

            // 长任务计数器-1
            LongRunningTaskCounter.getInstance().endTask();

        }
    }

    /**
     * 执行所有service对应的异步工作,遇到任何一层的失败就终止
     *
     * @param targetService 根一致性服务
     * @param syncWorker    服务处理的工作
     * @return 错误信息,全部成功时为null
     */
    private String executeAllService(ServiceInfo targetService, ISyncWorker syncWorker) {
        // Example: target A with members B and C, where B has member D, gives {1:[A], 2:[B,C],
        // 3:[D]}. The order becomes [3,2,1], so D runs first, then B and C, then A.
        Map<Integer, List<ServiceInfo>> layerMap = new HashMap<>();
        calcTaskLayer(targetService, layerMap, 1);
        // 每一个service分别找到自己的level,然后按照level获取这一层的所有service
        List<Integer> order = new ArrayList<>(layerMap.keySet());
        Collections.sort(order);

        // 转置level,从最深层开始执行
        Collections.reverse(order);

        // 生成需要执行的服务所有服务实体以及组件汇总
        PRE_SVC_CACHE.set(new HashMap<>());
        // Fresh maps per run, set before any worker executes, because workers and executeService
        // write into them.
        IMPL_CACHE.set(new HashMap<>());
        for (Integer layer : order) {
            List<ServiceInfo> members = layerMap.get(layer);
            for (ServiceInfo member : members) {
                String errorMsg = executeService(member, syncWorker);
                if (Objects.nonNull(errorMsg)) {
                    // The first failure ends the run: the remaining services in this layer, all
                    // shallower layers and the target itself are skipped.
                    return errorMsg;
                }
            }
        }
        return null;
    }

    /**
     * Snapshots the member before work and returns the worker's message, which is null on success.
     * Any exception is turned into the JSON of an adapted exception model using the OSS locale, so
     * a throw is reported as a failure message rather than propagated.
     */
    private String executeService(ServiceInfo member, ISyncWorker syncWorker) {
        try {
            ThreadContextTransfer.appendThreadExtParam(EXECUTING_SERVICE, DeepCopyOperator.copyToJsonNode(member));
            PRE_SVC_CACHE.get().put(member.getId(), DeepCopyOperator.copy(member));
            LOGGER.warn("start execute member service {}", member.getId());
            return syncWorker.doWork(member);
        } catch (Exception ex) {
            LOGGER.error("execute member service failed", ex);
            BaseExceptionMo baseExceptionMo =
                new BaseExceptionAdapter(ex, DefaultEnvUtil.getOssLocale()).doAdapter();
            return JsonUtil.toJson(baseExceptionMo);
        } finally {
            // Cleared even on failure so the param never points at a finished service.
            ThreadContextTransfer.removeThreadExtParam(EXECUTING_SERVICE);
        }
    }

    /**
     * 用dfs的方式计算一颗树每一个节点的深度
     *
     * @param rootService 当前节点
     * @param layerMap    每一层的节点集合
     * @param layer       当前层级
     */
    private void calcTaskLayer(ServiceInfo rootService, Map<Integer, List<ServiceInfo>> layerMap, Integer layer) {
        // Pre-order recursion: a node is placed in its layer before its members go one layer
        // deeper; a null or empty member list ends the branch.
        markAsLayer(rootService, layerMap, layer);

        if (CollectionUtils.isEmpty(rootService.getMemberServiceList())) {
            return;
        }

        for (ServiceInfo member : rootService.getMemberServiceList()) {
            calcTaskLayer(member, layerMap, layer + 1);
        }
    }

    /**
     * 给出当前一致性服务所在的层
     *
     * @param serviceInfo 当前服务
     * @param layer       当前处理的层数
     */
    private void markAsLayer(ServiceInfo serviceInfo, Map<Integer, List<ServiceInfo>> layerMap, Integer layer) {
        // Lists are created lazily per layer and keep insertion order, so siblings run in
        // member-list order.
        List<ServiceInfo> layerNodes = layerMap.get(layer);
        if (Objects.isNull(layerNodes)) {
            layerNodes = new ArrayList<>();
            layerMap.put(layer, layerNodes);
        }
        layerNodes.add(serviceInfo);
    }

    private ServiceInfo getRootService(ServiceInfo targetService) throws ServiceException {
        return targetService.isRoot() ? targetService : dbCommitter.queryService(targetService.getRootServiceId());
    }

    /**
     * Sets isFinished to the string "true", the result code, the finish timestamp and the end
     * progress; errorInfo is null on success.
     */
    private void buildFinishRequest(RequestInfo request, int httpCode, String errorInfo) {
        request.setIsFinished(Boolean.TRUE.toString());
        request.setResultHTTPCode(httpCode);
        request.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        request.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        request.setErrorInfo(errorInfo);
    }

    /**
     * 在当前线程中同步执行任务
     *
     * @param targetService
     * @param rootRequest
     * @param syncWorker
     * @throws ServiceException
     */
    public void doSyncTask(ServiceInfo targetService, RequestInfo rootRequest, ISyncWorker syncWorker)
        throws ServiceException {
        // Unlike doAsyncTask, this path skips the long-running counter and context recovery and
        // runs no post hook. It removes only the two params it added, because the thread and its
        // other context belong to the caller.
        List<ServiceInfo> members = new ArrayList<>();
        try {
            // 收集成员服务,结束时解锁
            syncLockHelper.collectMembers(targetService, members);

            // getRootService(targetService)函数需要访问数据库
            ThreadContextTransfer.appendThreadExtParam(TARGET_SERVICE, DeepCopyOperator.copyToJsonNode(targetService));
            ThreadContextTransfer.appendThreadExtParam(ROOT_SERVICE,
                DeepCopyOperator.copyToJsonNode(getRootService(targetService)));

            // 树遍历处理
            String errMsg = executeAllService(targetService, syncWorker);
            int status = Objects.isNull(errMsg) ? 200 : 500;

            buildFinishRequest(rootRequest, status, errMsg);

            // 发送通知,缓存需单独传入通知线程
            sendMessageNotify(targetService, new ThreadContextTransfer(), PRE_SVC_CACHE.get(), IMPL_CACHE.get());

            // 保存请求
            dbCommitter.saveRequest(rootRequest);
        } finally {
            // 解锁
            syncLockHelper.unlockMembers(members);
            syncLockHelper.unLock(targetService);
            ThreadContextTransfer.removeThreadExtParam(ROOT_SERVICE);
            ThreadContextTransfer.removeThreadExtParam(TARGET_SERVICE);
            PRE_SVC_CACHE.remove();
            IMPL_CACHE.remove();
        }
    }

    /**
     * Runs on a separate executor and installs the given context and cache maps into that thread's
     * ThreadLocals, because buildReportModel and queryAndCacheImpl read them there. Only
     * ServiceException is caught and logged; the finally block clears the worker thread's state.
     */
    private void sendMessageNotify(ServiceInfo targetService, ThreadContextTransfer context,
        Map<String, ServiceInfo> preSvcCache, Map<String, ImplInfo> implCache) {
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            try {
                context.recoverContext();
                PRE_SVC_CACHE.set(preSvcCache);
                IMPL_CACHE.set(implCache);
                // Null when a parent lookup fails partway up the chain, in which case no report is
                // sent.
                ServiceInfo rootService = buildParentService(targetService);
                if (rootService == null) {
                    LOGGER.warn("find root service failed {}", targetService.getId());
                    return;
                }
                ReportModel reportModel = buildReportModel(rootService);
                // The full report tree is built first and the member lists are stripped
                // afterwards, so each service appears flat and members are reported only through
                // memberReports.
                hideMemberService(reportModel);
                if (reportModel != null) {
                    messageNotify.notify(reportModel);
                }
            } catch (ServiceException ex) {
                LOGGER.warn("sendMessageNotify failed", ex);
            } finally {
                ThreadContextTransfer.clearLocalParam();
                PRE_SVC_CACHE.remove();
                IMPL_CACHE.remove();
            }
        });
    }

    private void hideMemberService(ReportModel reportModel) {
        hideMemberService(reportModel.getServiceInfo());
        hideMemberService(reportModel.getPreServiceInfo());
        if (CollectionUtils.isNotEmpty(reportModel.getMemberReports())) {
            for (ReportModel member : reportModel.getMemberReports()) {
                hideMemberService(member);
            }
        }
    }

    /**
     * Recurses into the members before clearing this list; clearing first would leave descendants'
     * lists untouched.
     */
    private void hideMemberService(ServiceInfo serviceInfo) {
        if (serviceInfo != null && CollectionUtils.isNotEmpty(serviceInfo.getMemberServiceList())) {
            for (ServiceInfo member : serviceInfo.getMemberServiceList()) {
                hideMemberService(member);
            }
            serviceInfo.getMemberServiceList().clear();
        }
    }

    /**
     * 同步修复报告生成
     *
     * @param targetService
     * @return
     * @throws ServiceException
     */
    private ReportModel buildReportModel(ServiceInfo targetService) throws ServiceException {
        // Falls back to the current service as its own previous state when no snapshot exists, for
        // example ancestors loaded by buildParentService or services skipped after a failure. The
        // recursion yields one report per node, mirroring the service tree.
        ServiceInfo preService = PRE_SVC_CACHE.get().get(targetService.getId());
        if (preService == null) {
            preService = targetService;
        }
        ImplInfo currImpl = IMPL_CACHE.get().get(targetService.getImplID());
        ReportModel reportModel = messageNotify.constructReportModel(preService, targetService, null, currImpl);
        if (CollectionUtils.isEmpty(targetService.getMemberServiceList())) {
            return reportModel;
        }
        for (ServiceInfo member : targetService.getMemberServiceList()) {
            reportModel.getMemberReports().add(buildReportModel(member));
        }
        return reportModel;
    }

    /**
     * Walks up the parentServiceId chain through the database, appending each child to its freshly
     * loaded parent's member list and caching that parent's impl. Example: target C, parent B,
     * root A returns A whose members include B, whose members include C.
     */
    private ServiceInfo buildParentService(ServiceInfo targetService) throws ServiceException {
        if (targetService.isRoot()) {
            return targetService;
        }
        ServiceInfo currService = targetService;
        while (currService != null && !currService.isRoot()) {
            ServiceInfo parentService = dbCommitter.queryService(currService.getParentServiceId());
            if (parentService != null) {
                parentService.getMemberServiceList().add(currService);
                queryAndCacheImpl(parentService);
            }
            currService = parentService;
        }
        return currService;
    }

    private void queryAndCacheImpl(ServiceInfo parentService) throws ServiceException {
        // Queries only on a cache miss, and stores the result under the returned impl's own id.
        if (!IMPL_CACHE.get().containsKey(parentService.getImplID())) {
            ImplInfo parentImpl = dbCommitter.queryImpl(parentService.getImplID());
            if (parentImpl != null) {
                IMPL_CACHE.get().put(parentImpl.getId(), parentImpl);
            }
        }
    }

    /**
     * Runs on the pool without waiting and skips entirely when there is no previous snapshot. The
     * action type comes from the snapshot's RequestInfo, and the cached impl's fulfillment impl is
     * converted with the null-keeping mapper, or null when there is no impl.
     */
    private void doPostHook(ServiceInfo targetService, ServiceInfo preService, ImplInfo implInfo) {
        AsyncTaskThreadUtils.getExecutorService().execute(() -> {
            try {
                LOGGER.warn("start post request hook");
                if (Objects.isNull(preService)) {
                    LOGGER.warn("post request hook failed, preService is null");
                    return;
                }
                RequestInfo requestInfo = preService.getRequestInfo();
                HookPluginParam pluginParam = new HookPluginParam();
                JsonNode implNode = implInfo != null
                    ? JsonUtil.getMapperWithNull().convertValue(implInfo.getFulfillmentImpl(), JsonNode.class)
                    : null;
                pluginParam.setHttpContext(HttpContextThreadLocalUtil.getGlobalHttpContext())
                    .setRequestInfo(requestInfo)
                    .setNewServiceInfo(targetService)
                    .setOldServiceInfo(preService)
                    .setOldFulfillmentImpl(implNode)
                    .setActionType(requestInfo.getActionType());
                serviceHookInvoker.postRequest(pluginParam);
                LOGGER.warn("end post request hook");
            } catch (ServiceException exception) {
                LOGGER.warn("post request hook failed", exception);
            }
        });
    }
}
