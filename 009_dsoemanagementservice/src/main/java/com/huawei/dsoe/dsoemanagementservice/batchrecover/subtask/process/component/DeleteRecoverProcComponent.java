/*
 * Deletes a service and then its member services as one batch recovery step, recording the outcome
 * on a root completion model. process checks that the service exists, builds the delete request
 * and the root model, and inserts the root batch request. It then deletes members one type at a
 * time, fetching member IDs in pages and deleting each page in parallel on a new pool. The root
 * itself is deleted only if no member failed and the root has no error; otherwise the failed
 * member models are attached to it. ExecuteResultUtils then fills in the result, and the root
 * batch request is updated in place.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.builder.BatchDeleteCompleteBuilder;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.DeleteReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.DatabaseSaveComponent;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.util.BatchRecoverUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.MemberServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 删除类回收处理组件
 *
 */
@Component
public class DeleteRecoverProcComponent extends RecoverProcComponent {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteRecoverProcComponent.class);

    /**
     * Page size for member ID queries; a page shorter than this ends paging for the current member
     * type.
     */
    private static final int BATCH_QUERY_SIZE = 1000; // 批量查询的大小

    /**
     * Thread count of the pool from getExecutor, so at most 20 member deletes run at once; a whole
     * page of up to 1000 IDs is still submitted in one go.
     */
    private static final int BATCH_DEL_SIZE = 20; // 批量删除的大小

    @Resource
    @Lazy
    private ServiceCommonValidator serviceCommonValidator;

    @Resource
    @Lazy
    private ServiceHandler serviceHandler;

    @Autowired
    @Lazy
    private ImplDao implDao;

    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDao memberServiceDao;

    @Resource
    @Lazy
    private RequestDao requestDao;

    @Autowired
    @Lazy
    private DatabaseSaveComponent databaseSaveComponent;

    @Override
    public void process(HttpContext httpContext, RecoverReqPara recoverReqPara, RecoverTaskManager taskManager,
            Map<String, String> contextParamMap)
            throws ServiceException {
        // The routing key is set here when the task already knows its type, so that validation
        // logs are routed; it is set again below once the type may have been taken from the
        // service.
        if (StringUtils.isNotEmpty(taskManager.getServiceType())) {
            ThreadContext.put("ROUTINGKEY",
                    LogModuleEnum.BATCH_RECOVER.getValue() + File.separator + taskManager.getServiceType());
        }
        DeleteReqPara reqPara = recoverReqPara.getDeleteReqPara();

        // 前置校验
        ServiceInfo serviceInfo =
                serviceCommonValidator.validateExistAndReturnServiceWithoutException(reqPara.getId());
        // A service that no longer exists is a silent no-op: no batch request is written and
        // contextParamMap is left unchanged.
        if (serviceInfo == null) {
            LOGGER.warn("{} does not exist, no need to delete.", reqPara.getId());
            return;
        }
        contextParamMap.put("name", serviceInfo.getName());
        contextParamMap.put("id", serviceInfo.getId());
        if (StringUtils.isEmpty(taskManager.getServiceType())) {
            taskManager.setServiceType(serviceInfo.getServiceType());
        }
        ThreadContext.put("ROUTINGKEY",
                LogModuleEnum.BATCH_RECOVER.getValue() + File.separator + taskManager.getServiceType());

        // serviceTypeVersion is replaced with the version from upgradeVersion before the delete
        // info is built from this ServiceInfo.
        String maxVersion = upgradeVersion(serviceInfo.getServiceType(), serviceInfo.getServiceTypeVersion());
        serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
        // Normalises the flag: only a case-insensitive "true" (for example "TRUE") gives "true";
        // null or any other text gives "false".
        String toRecycleBin = Boolean.TRUE.toString().equalsIgnoreCase(reqPara.getToRecycleBin())
                ? Boolean.TRUE.toString()
                : Boolean.FALSE.toString();
        ServiceInfo newServiceInfo =
                serviceHandler.makeDeleteServiceInfo(null, serviceInfo, reqPara.getCustomizedParam(), toRecycleBin);

        String uriFormat = "DELETE /rest/dsoe-management/v1/services/{0}";
        newServiceInfo.getRequestInfo().setReqUri(MessageFormat.format(uriFormat, newServiceInfo.getId()));

        // 获取旧的ImplInfo
        ImplInfo oldImplInfo = implDao.getMoById(serviceInfo.getImplID());
        // The old impl record is given the new service's impl ID before the root model is built
        // from it; if no record is found, null is passed to buildRoot.
        if (null != oldImplInfo) {
            oldImplInfo.setId(newServiceInfo.getImplID());
        }
        preRootHook(httpContext, recoverReqPara.getActionType(), newServiceInfo, null);

        // 构建根回收结果
        ServiceCompleteModel rootModel = BatchDeleteCompleteBuilder.getBuilder().buildRoot(newServiceInfo, oldImplInfo);

        // The root batch request is inserted before any member work, so it is already stored while
        // members run; updateMo at the end writes the final state.
        requestDao.addMo(rootModel.getBatchRequest());

        // 成员回收
        List<ServiceCompleteModel> failedMembers = deleteMemberService(rootModel, taskManager, httpContext);

        // 若子服务全部回收成功，则回收根服务；否则子服务回收异常收集作为根服务的异常记录
        if (failedMembers.isEmpty() && rootModel.getErrorInfoModel() == null) {
            // rootModel can also carry an error that deleteBatch set when a member task threw;
            // that error, like any failed member, stops the root from being deleted.
            deleteService(rootModel, taskManager);
        } else {
            // Attached failed members are what collectErrorInfos later merges into the root's
            // error.
            rootModel.getMemberServiceCompletes().addAll(failedMembers);
        }

        // false keeps the root model off the task's DB queue, because the updateMo call below
        // writes the root request directly.
        ExecuteResultUtils.dealExecuteResult(rootModel, taskManager, false);
        // 根服务更新数据库
        requestDao.updateMo(rootModel.getBatchRequest());
    }

    /**
     * Returns the failed member models from the first page that had a failure, or an empty list
     * once every page of every type succeeded. Types are popped from a stack, so the type pushed
     * last by buildMemberType is handled first.
     */
    private List<ServiceCompleteModel> deleteMemberService(ServiceCompleteModel rootModel, RecoverTaskManager taskManager,
            HttpContext httpContext) throws ServiceException {
        ServiceInfo rootService = rootModel.getCurServiceInfo();

        Stack<String> memberTypes = BatchRecoverUtil.buildMemberType(rootService);
        if (CollectionUtils.isEmpty(memberTypes)) {
            return new ArrayList<>();
        }
        // A new pool is created for each root and is shared by all pages and types of that root.
        ExecutorService executor = getExecutor();
        // Worker threads do not inherit the caller's context, so the HttpContext is packed into
        // this transfer object and restored by deleteSingle on each worker.
        ThreadContextTransfer context = new ThreadContextTransfer();
        context.appendExtParam("HTTP_CONTEXT", httpContext);
        try {
            while (!memberTypes.isEmpty()) {
                boolean finished = false;
                int offset = 0;

                String memberType = memberTypes.pop();
                while (!finished) {
                    List<String> memberIDs =
                            memberServiceDao.queryByRootIdAndType(rootService.getId(), memberType, BATCH_QUERY_SIZE,
                                    offset);
                    // For example, 1000 IDs returned means another query follows; 37 returned
                    // means this is the last page for the type.
                    finished = memberIDs.size() < BATCH_QUERY_SIZE;

                    List<ServiceCompleteModel> failedList =
                            deleteBatch(memberIDs, rootModel, taskManager, executor, context);

                    // Stops at the first page with a member failure or a root error. Later pages
                    // and remaining types are not processed, and only this page's failures are
                    // returned.
                    if (!failedList.isEmpty() || rootModel.getErrorInfoModel() != null) {
                        return failedList;
                    }
                }
            }
        } finally {
            // Runs on every exit, including early returns and exceptions. deleteBatch has already
            // collected every future by then, so no task from this root is still running.
            executor.shutdown();
        }

        return new ArrayList<>();
    }

    private ExecutorService getExecutor() {
        return Executors.newFixedThreadPool(BATCH_DEL_SIZE);
    }

    /**
     * Submits one task per ID and waits for all of them. It returns the models that carry an
     * error, and sets the root's error if a task threw.
     */
    private List<ServiceCompleteModel> deleteBatch(List<String> serviceIDs, ServiceCompleteModel rootModel,
            RecoverTaskManager taskManager, ExecutorService executor, ThreadContextTransfer context) {
        if (CollectionUtils.isEmpty(serviceIDs)) {
            return new ArrayList<>();
        }

        // Results arrive in completion order, not submit order, so this map recovers each member's
        // ID for logging.
        Map<Future<ServiceCompleteModel>, String> taskMap = new HashMap<>();
        CompletionService<ServiceCompleteModel> completionService = new ExecutorCompletionService<>(executor);

        for (String serviceID : serviceIDs) {
            Future<ServiceCompleteModel> future = completionService
                    .submit(() -> this.deleteSingle(serviceID, rootModel, taskManager, context));
            taskMap.put(future, serviceID);
        }

        int totalSize = serviceIDs.size();

        List<ServiceCompleteModel> failedList = new ArrayList<>();
        // Exactly one take per submitted task, so the method waits for every task, even after a
        // failure, before it returns.
        while (totalSize > 0) {
            try {
                Future<ServiceCompleteModel> future = completionService.take();
                totalSize--;

                String serviceID = taskMap.get(future);
                LOGGER.warn("<<BatchDelete>> executing member service {}", serviceID);

                ServiceCompleteModel completeModel = future.get();
                // A null model counts as success here; deleteService returns null only when
                // buildMember gave null.
                if (completeModel != null && completeModel.getErrorInfoModel() != null) {
                    failedList.add(completeModel);
                }
            } catch (InterruptedException | ExecutionException e) {
                // A task that throws has no member model, so its failure is recorded on the root
                // model instead of the returned failure list.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                LOGGER.error("<<BatchDelete>> execute task failed", cause);
                // Only the first thrown error is kept on the root; later ones are only logged.
                if (rootModel.getErrorInfoModel() == null) {
                    rootModel.setErrorInfoModel(buildErrorInfoModel(rootModel.getCurServiceInfo().getId(),
                            rootModel.getCurServiceInfo().getName(), cause));
                }
            }
        }

        return failedList;
    }

    /**
     * Runs on a pool thread. The caller's context and HttpContext are installed for the duration
     * of the delete and cleared in finally, so a reused thread does not carry them into its next
     * task.
     */
    private ServiceCompleteModel deleteSingle(String memberID, ServiceCompleteModel rootModel,
            RecoverTaskManager taskManager, ThreadContextTransfer context)
            throws ServiceException {
        context.recoverContext();
        HttpContext httpContext = ThreadContextTransfer.getLocalParam("HTTP_CONTEXT", HttpContext.class);
        try {
            HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);

            ServiceCompleteModel member = BatchDeleteCompleteBuilder.getBuilder().buildMember(memberID, rootModel);
            return deleteService(member, taskManager);
        } finally {
            ThreadContextTransfer.clearLocalParam();
            HttpContextThreadLocalUtil.removeGlobalHttpContext();
        }
    }

    /**
     * Used for both the root and its members. It runs dealDelete, then commits, and always returns
     * the model it was given. Errors are reported on the model, not thrown.
     */
    private ServiceCompleteModel deleteService(ServiceCompleteModel serviceModel, RecoverTaskManager taskManager) {
        if (serviceModel == null) {
            return null;
        }

        dealDelete(serviceModel, taskManager);
        try {
            // 提交删除事务
            databaseSaveComponent.commitDeleteService(serviceModel, serviceModel.getCurServiceInfo().isRoot());
        } catch (ServiceException e) {
            LOGGER.error("<<BatchDelete>>save data failed", e);
            // An error already set on the model takes priority, so a commit failure is recorded
            // only when nothing failed earlier.
            if (serviceModel.getErrorInfoModel() == null) {
                serviceModel.setErrorInfoModel(buildErrorInfoModel(serviceModel.getCurServiceInfo().getId(),
                        serviceModel.getCurServiceInfo().getName(), e));
            }
        }

        return serviceModel;
    }

    private ErrorInfoModel buildErrorInfoModel(String id, String name, Throwable exception) {
        String errorInfo;
        // A ServiceException is formatted with its own details; any other Throwable is replaced by
        // a generic FULFILLMENT_UNKNOWN_ERROR, so its message does not appear in the error info.
        if (exception instanceof ServiceException) {
            errorInfo = ExceptionTranslateHelper.formatException((ServiceException) exception, name);
        } else {
            errorInfo = ExceptionTranslateHelper.formatException(
                    new InnerServiceException(ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR, new String[0]), name);
        }
        return new ErrorInfoModel(id, name, errorInfo);
    }
}
