/*
 * Carries out a recovery tree of ServiceCompleteModel nodes level by level, breadth first.
 * executeAllService puts the root in a queue, and executeServiceBatch drains one level at a time,
 * grouped by node type, then recurses onto the members it queued. Within a level, each non-delete
 * group is handed to the batch executor and awaited on a CountDownLatch. Delete nodes run on the
 * calling thread, each with its whole subtree ordered children-first on a stack, and stop at the
 * first failure. Create and modify nodes go through a drafting call and, on success, a fulfilment
 * task plus putParentImplInfo. Worker threads reuse the HTTP context and ThreadContextTransfer
 * taken from the calling thread.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.drafting.api.delegate.DraftingResourceDelegateV2;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.AsyncTaskThreadUtils;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.serviceresult.ServiceResultUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;

public class RecoverProcComponent extends BaseRecoverProcComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecoverProcComponent.class);

    /**
     * Map key under which collectModelByLevel gathers delete nodes, kept apart from node-type keys
     * so executeServiceBatch sends them down their own sequential path.
     */
    private static final String DELETE_SERVICE_TAG = "deleteService";

    @Resource
    @Lazy
    protected DraftingResourceDelegateV2 draftingResourceDelegate;

    /**
     * The base process does nothing; UpdateRecoverProcComponent overrides it and reaches the tree
     * logic through executeAllService.
     */
    @Override
    public void process(HttpContext httpContext, RecoverReqPara recoverReqPara, RecoverTaskManager taskManager,
        Map<String, String> contextParamMap)
        throws ServiceException {
    }

    /**
     * Blocks until every level of the tree under completeModel has been processed, since each
     * level waits on its latch before the next is read; results are left on the models rather than
     * returned.
     */
    protected void executeAllService(ServiceCompleteModel completeModel, RecoverTaskManager taskManager,
        JsonNode customizedParam) {
        // Created on the calling thread so that dealService can restore the same context on each
        // worker thread.
        ThreadContextTransfer context = new ThreadContextTransfer();
        Queue<ServiceCompleteModel> queue = new LinkedList<>(Collections.singletonList(completeModel));
        executeServiceBatch(customizedParam, taskManager, queue, context);
    }

    /**
     * 依次执行栈中的删除，某个删除失败后，其余的只标记为未执行
     *
     * @param deleteStack 待删除的ServiceCompleteModel栈
     * @param taskManager 任务管理
     * @return 全部删除成功时为true
     */
    private boolean executeDeleteService(Stack<ServiceCompleteModel> deleteStack, RecoverTaskManager taskManager) {
        // Stays true while every delete so far left no ErrorInfoModel; once false it never turns
        // true again, so the rest are only marked unexecuted. Example: popping B, A1, A, R with A1
        // failing deletes B, fails on A1, then marks A and R unexecuted and returns false.
        boolean isNeedExecute = true;
        while (!deleteStack.isEmpty()) {
            ServiceCompleteModel executeComplete = deleteStack.pop();
            if (isNeedExecute) {
                dealDelete(executeComplete, taskManager);
                // A failure counts only if an ErrorInfoModel is present on the model after
                // dealDelete returns.
                isNeedExecute = (executeComplete.getErrorInfoModel() == null);
            } else {
                ServiceResultUtil.dealUnExecutedRequestInfo(executeComplete.getCurServiceInfo());
            }
        }
        return isNeedExecute;
    }

    /**
     * 遍历树形结构的completeModel，按父节点在前的顺序压入删除栈，出栈时成员先于父节点
     *
     * @param completeModel 树的根节点
     * @param taskManager 任务管理
     * @param deleteStack 删除栈
     */
    private void collectDeleteComplete(ServiceCompleteModel completeModel, RecoverTaskManager taskManager,
        Stack<ServiceCompleteModel> deleteStack) {
        // Depth-first pre-order walk with an explicit stack, so deep trees need no recursion here.
        Stack<ServiceCompleteModel> tempStack = new Stack<>();
        tempStack.push(completeModel);
        while (!tempStack.isEmpty()) {
            ServiceCompleteModel top = tempStack.pop();
            // Each node goes onto deleteStack before its members, so popping deleteStack later
            // yields descendants before their parent.
            deleteStack.push(top);
            List<ServiceCompleteModel> members = top.getMemberServiceCompletes();
            if (CollectionUtils.isNotEmpty(members)) {
                // Called during collection, so it runs for every parent node before any delete in
                // the subtree is executed.
                putParentImplInfo(top, taskManager);
                // Members are pushed in reverse so the first member is popped and recorded first.
                // Example: root R with members A, B, and A with member A1, fills deleteStack as R,
                // A, A1, B, which then pops as B, A1, A, R.
                for (int i = members.size() - 1; i >= 0; i--) {
                    tempStack.push(members.get(i));
                }
            }
        }
    }

    private void dealModify(ServiceCompleteModel completeModel, RecoverTaskManager taskManager,
        JsonNode customizedParam) {
        // Nodes that need no operation are neither drafted nor fulfilled but still pass their impl
        // info up through putParentImplInfo.
        if (completeModel.isNeedOperate()) {
            ServiceInfo serviceInfo = completeModel.getCurServiceInfo();
            HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
            try {
                // The previous impl info is used both to build the drafting request and as the old
                // impl for the fulfilment task.
                ImplInfo oldImplInfo = completeModel.getPreImplInfo();
                // Only member nodes run the member hook, given the member's previous service info.
                if (completeModel.isMemberType()) {
                    ServiceInfo oldMemberService = completeModel.getPreServiceInfo();
                    preMemberHook(serviceInfo, ActionType.MODIFY, httpContext, oldMemberService);
                }
                DraftingRequest draftingRequest = buildDraftingRequest(serviceInfo, oldImplInfo, customizedParam);
                ImplResult draftingResult =
                    draftingResourceDelegate.draftingExecute(httpContext, serviceInfo.getId(), draftingRequest);
                // 存储驱动执行的结果
                completeModel.getCurImplInfo().setDraftingImpl(draftingResult.getImplInfo().getDraftingImpl());
                // The drafting impl was stored above even when this check fails. Only a successful
                // drafting leads to fulfilment and to publishing impl info to the parent; a failed
                // one records an ErrorInfoModel and marks a drafting error without sending any
                // task.
                if (HttpStatus.isSuccess(draftingResult.getResultHTTPCode())) {
                    sendAndWaitAndFulfillmentTask(completeModel, taskManager, oldImplInfo);
                    putParentImplInfo(completeModel, taskManager);
                } else {
                    String draftingErrorInfo = GetErrorInfo.getDraftErrorInfo(draftingResult, serviceInfo.getName());
                    ErrorInfoModel errInfoModel =
                        new ErrorInfoModel(serviceInfo.getId(), serviceInfo.getName(), draftingErrorInfo);
                    completeModel.setErrorInfoModel(errInfoModel);
                    ServiceResultUtil.dealDraftingErrorServiceInfo(serviceInfo, draftingErrorInfo);
                }
            } catch (ServiceException e) {
                LOGGER.error("dealModify::serviceId:{},ActionType:{},result:{},throw Exception:{}",
                    completeModel.getCurServiceInfo().getId(), completeModel.getActionType().getName(), "modify failed",
                    e.getMessage());
                // Errors from the hook, drafting or task are logged and handed to
                // dealInnerException, so no ServiceException leaves this method.
                ServiceResultUtil.dealInnerException(completeModel, e);
            }
        } else {
            putParentImplInfo(completeModel, taskManager);
        }
    }

    /**
     * Single delete step used by executeDeleteService; it has no drafting call and passes the
     * current impl info as the old impl to the fulfilment task.
     */
    void dealDelete(ServiceCompleteModel completeModel, RecoverTaskManager taskManager) {
        ImplInfo oldImplInfo = completeModel.getCurImplInfo();
        HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
        ServiceInfo serviceInfo = completeModel.getCurServiceInfo();
        try {
            // Membership is judged here by a root service id that differs from the service's own
            // id, not by isMemberType as in create and modify; a node with no root id, or equal to
            // it, skips the member hook.
            if (serviceInfo.getRootServiceId() != null
                && !StringUtils.equals(serviceInfo.getId(), serviceInfo.getRootServiceId())) {
                preMemberHook(serviceInfo, ActionType.DELETE, httpContext, null);
            }
            sendAndWaitAndFulfillmentTask(completeModel, taskManager, oldImplInfo);
        } catch (ServiceException e) {
            LOGGER.error("dealDelete::ServiceId:{},ActionType:{},result:{},throw Exception:{}",
                completeModel.getCurServiceInfo().getId(), completeModel.getActionType().getName(), "delete failed",
                e.getMessage());
            ServiceResultUtil.dealInnerException(completeModel, e);
        }
    }

    private void dealCreate(ServiceCompleteModel completeModel, RecoverTaskManager taskManager,
        JsonNode customizedParam) {
        ServiceInfo serviceInfo = completeModel.getCurServiceInfo();
        HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
        try {
            if (completeModel.isMemberType()) {
                preMemberHook(serviceInfo, ActionType.CREATE, httpContext, null);
            }
            // Create has no previous impl, so null is passed as the old impl both here and to the
            // fulfilment task below.
            DraftingRequest draftingRequest = buildDraftingRequest(serviceInfo, null, customizedParam);
            ImplResult draftingResult =
                draftingResourceDelegate.draftingExecute(httpContext, serviceInfo.getId(), draftingRequest);
            // The drafting result's impl info replaces the model's current one and is stamped with
            // the service id, impl id and root service id before the status is checked, so it is
            // kept even when drafting fails.
            ImplInfo implInfo = draftingResult.getImplInfo();
            implInfo.setServiceID(serviceInfo.getId());
            implInfo.setId(serviceInfo.getImplID());
            implInfo.setRootServiceID(serviceInfo.getRootServiceId());
            completeModel.setCurImplInfo(implInfo);
            if (!HttpStatus.isSuccess(draftingResult.getResultHTTPCode())) {
                String draftingErrorInfo = GetErrorInfo.getDraftErrorInfo(draftingResult, serviceInfo.getName());
                ErrorInfoModel errInfoModel =
                    new ErrorInfoModel(serviceInfo.getId(), serviceInfo.getName(), draftingErrorInfo);
                ServiceResultUtil.dealDraftingErrorServiceInfo(serviceInfo, draftingErrorInfo);
                completeModel.setErrorInfoModel(errInfoModel);

            } else {
                sendAndWaitAndFulfillmentTask(completeModel, taskManager, null);
                putParentImplInfo(completeModel, taskManager);
            }
        } catch (ServiceException e) {
            LOGGER.error("dealCreate::serviceId:{},ActionType:{},result:{},throw Exception:{}",
                completeModel.getCurServiceInfo().getId(), completeModel.getActionType().getName(), "create failed",
                e.getMessage());
            ServiceResultUtil.dealInnerException(completeModel, e);
        }

    }

    private void executeServiceBatch(JsonNode customizedParam, RecoverTaskManager taskManager,
        Queue<ServiceCompleteModel> queue, ThreadContextTransfer context) {
        // Recursion ends here once a level queues no further members, so the recursion depth
        // equals the depth of the tree.
        if (queue.isEmpty()) {
            return;
        }
        // Read on the calling thread because it is thread-local; each worker task sets it again on
        // its own thread.
        HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // Removes exactly the current level from the queue and appends the next level's members to
        // it.
        Map<String, List<ServiceCompleteModel>> modelMap = collectModelByLevel(queue);

        // HashMap gives no fixed order, so the groups of one level may run in any order, but each
        // group finishes before the next one starts.
        for (Map.Entry<String, List<ServiceCompleteModel>> serviceModelEntry : modelMap.entrySet()) {
            // Delete roots are handled one after another on this thread, each with its whole
            // subtree, since their members were never queued.
            if (DELETE_SERVICE_TAG.equals(serviceModelEntry.getKey())) {
                for (ServiceCompleteModel completeModel : serviceModelEntry.getValue()) {
                    Stack<ServiceCompleteModel> deleteStack = new Stack<>();
                    collectDeleteComplete(completeModel, taskManager, deleteStack);
                    executeDeleteService(deleteStack, taskManager);
                }
            } else {
                // Sized to the group so await returns only after every task of this group has
                // counted down; non-delete groups are only stored with at least one model, so the
                // count is never zero.
                CountDownLatch batchServiceCountDownLatch = new CountDownLatch(serviceModelEntry.getValue().size());
                for (ServiceCompleteModel service : serviceModelEntry.getValue()) {
                    AsyncTaskThreadUtils.getBatchRecoverExecutorService().execute(() -> {
                        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
                        dealService(service, taskManager, customizedParam, batchServiceCountDownLatch, context);
                    });
                }
                try {
                    // Waiting here means the next level, and so every member, starts only after
                    // all nodes of the current level have finished.
                    batchServiceCountDownLatch.await();
                } catch (InterruptedException e) {
                    LOGGER.error("batch recover occurs exception.", e);
                }
            }
        }
        // The same queue now holds only the next level, as collectModelByLevel removed exactly
        // levelSize entries.
        executeServiceBatch(customizedParam, taskManager, queue, context);
    }

    private void dealService(ServiceCompleteModel completeModel, RecoverTaskManager taskManager,
        JsonNode customizedParam, CountDownLatch batchServiceCountDownLatch, ThreadContextTransfer context) {
        try {
            // Restores on this worker thread the context held by the ThreadContextTransfer created
            // in executeAllService.
            context.recoverContext();
            if (isDelete(completeModel)) {
                Stack<ServiceCompleteModel> deleteStack = new Stack<>();
                collectDeleteComplete(completeModel, taskManager, deleteStack);
                executeDeleteService(deleteStack, taskManager);
            } else if (StringUtils.equals(completeModel.getActionType().getName(), ActionType.CREATE.getName())) {
                dealCreate(completeModel, taskManager, customizedParam);
            } else if (isModify(completeModel)) {
                dealModify(completeModel, taskManager, customizedParam);
            }
        } finally {
            // Counted down in finally so the waiting thread is released even if handling the node
            // throws an unchecked exception.
            batchServiceCountDownLatch.countDown();
        }
    }

    /**
     * 取出队列中当前一层的ServiceCompleteModel并按照nodeType进行归类，删除的单独归为一类
     *
     * @param queue 待处理的队列，非删除节点的成员会加入队列
     * @return nodeType到ServiceCompleteModel列表的映射
     */
    private Map<String, List<ServiceCompleteModel>> collectModelByLevel(Queue<ServiceCompleteModel> queue) {
        Map<String, List<ServiceCompleteModel>> modelMap = new HashMap<>();
        // Fixed before polling, because members offered during the loop join the same queue and
        // belong to the next level.
        int levelSize = queue.size();
        List<ServiceCompleteModel> delModel = new ArrayList<>();
        for (int i = 0; i < levelSize; i++) {
            ServiceCompleteModel model = queue.poll();
            if (model != null) {
                List<ServiceCompleteModel> memberServiceCompletes = model.getMemberServiceCompletes();
                if (CollectionUtils.isNotEmpty(memberServiceCompletes)) {
                    // Members of a modify node are sorted before being queued, so their order in
                    // the next level follows that sort.
                    if (isModify(model)) {
                        sortMemberComplete(memberServiceCompletes);
                    }
                    for (ServiceCompleteModel memberComplete : memberServiceCompletes) {
                        // Members of a delete node are not queued; collectDeleteComplete reaches
                        // them from their parent instead.
                        if (!isDelete(model) && !queue.offer(memberComplete)) {
                            LOGGER.error("offer memberComplete failed");
                        }
                    }
                }
                String nodeType = model.getCurServiceInfo().getNodeType();
                List<ServiceCompleteModel> modelItem = new ArrayList<>();
                // An existing list for the node type is reused so that all models of one type in a
                // level form a single group.
                if (modelMap.containsKey(nodeType)) {
                    modelItem = modelMap.get(nodeType);
                }
                // Delete models go to a separate list stored under DELETE_SERVICE_TAG only when
                // non-empty, so they never share a group with other models of their node type.
                if (!isDelete(model)) {
                    modelItem.add(model);
                    modelMap.put(nodeType, modelItem);
                } else {
                    delModel.add(model);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(delModel)) {
            modelMap.put(DELETE_SERVICE_TAG, delModel);
        }
        return modelMap;
    }

}
