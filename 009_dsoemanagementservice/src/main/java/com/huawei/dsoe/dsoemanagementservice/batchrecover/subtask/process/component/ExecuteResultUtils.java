/*
 * Completes the batch request of a completion model after a recovery step. It gathers the errors
 * of the model and its whole member tree into one error, records that error on the task manager,
 * and marks the request finished with HTTP code 200, or 500 if there is an error. The model can
 * optionally be queued for a database save. When members have errors, the result is a
 * FULFILLMENT_CHILD_ERROR JSON whose sub-exceptions are the flattened individual errors.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 执行结果工具类，进行结果填充
 *
 */
public final class ExecuteResultUtils {
    private ExecuteResultUtils() {

    }

    /**
     * 处理各类回收参数的结果
     * @param completeModel completeModel
     * @param taskManager taskManager
     */
    public static void dealExecuteResult(ServiceCompleteModel completeModel, RecoverTaskManager taskManager) {
        // Always queues the model for database saving.
        dealExecuteResult(completeModel, taskManager, true);
    }

    /**
     * 支持删除不落库的执行结果记录功能
     * 处理各类回收参数的结果
     * @param completeModel completeModel
     * @param taskManager taskManager
     * @param dbQueue dbQueue
     */
    public static void dealExecuteResult(ServiceCompleteModel completeModel, RecoverTaskManager taskManager,
            boolean dbQueue) {
        ErrorInfoModel errorInfoModel = collectErrorInfos(completeModel);

        if (errorInfoModel != null) {
            taskManager.putErrorInfoModel(errorInfoModel);
            // Flags the model so that later steps can tell its error has already been passed to
            // the task manager.
            completeModel.setHasWriteErrorInfo(true);
        }

        fillBatchRequestResult(completeModel, errorInfoModel);
        if (dbQueue) {
            taskManager.putDbInfoModel(completeModel);
        }
    }

    private static void fillBatchRequestResult(ServiceCompleteModel completeModel, ErrorInfoModel errorInfoModel) {
        // Finished state and HTTP 200 are set whether or not there is an error; a non-null error
        // then overrides the code with 500 and sets the error text.
        completeModel.getBatchRequest().setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
        completeModel.getBatchRequest().setIsFinished(IsFinish.TRUE.getName());
        completeModel.getBatchRequest().setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        completeModel.getBatchRequest().setResultHTTPCode(200);
        completeModel.getBatchRequest().setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));

        if (errorInfoModel != null) {
            completeModel.getBatchRequest().setResultHTTPCode(500);
            completeModel.getBatchRequest().setErrorInfo(errorInfoModel.getErrorInfo());
        }
    }

    /**
     * With no member errors anywhere in the tree, the root's own error is returned unchanged, and
     * it may be null. Any member error produces a combined error on the root model.
     */
    private static ErrorInfoModel collectErrorInfos(ServiceCompleteModel completeModel) {
        ErrorInfoModel rootErrorInfo = completeModel.getErrorInfoModel();

        if (CollectionUtils.isEmpty(completeModel.getMemberServiceCompletes())) {
            return rootErrorInfo;
        }

        List<ErrorInfoModel> memberServiceErrorInfos = new ArrayList<>();
        for (ServiceCompleteModel memberComplete : completeModel.getMemberServiceCompletes()) {
            collectMemberErrorInfo(memberComplete, memberServiceErrorInfos);
        }

        if (CollectionUtils.isEmpty(memberServiceErrorInfos)) {
            return rootErrorInfo;
        }

        // A root with no error of its own gets a placeholder with null text; constructErrors skips
        // that null entry.
        if (rootErrorInfo == null) {
            rootErrorInfo = new ErrorInfoModel(completeModel.getCurServiceInfo().getId(),
                    completeModel.getCurServiceInfo().getName(), null);
        }

        constructErrors(rootErrorInfo, memberServiceErrorInfos);

        return rootErrorInfo;
    }

    /**
     * Example: root error E0 with no sub-exceptions, member E1 with sub-exceptions S1 and S2, and
     * member E2 give one child error whose sub-exceptions are E0, S1, S2, E2. Entries whose JSON
     * parses to null are dropped.
     */
    private static void constructErrors(ErrorInfoModel rootErrorInfo, List<ErrorInfoModel> memberServiceErrorInfos) {
        List<String> errors = new ArrayList<>();
        if (rootErrorInfo.getErrorInfo() != null) {
            errors.add(rootErrorInfo.getErrorInfo());
        }
        for (ErrorInfoModel error : memberServiceErrorInfos) {
            errors.add(error.getErrorInfo());
        }

        // 存在子服务回收失败场景
        BaseExceptionMo totalException = new BaseExceptionAdapter(
                new InnerServiceException(ExceptionErrorCode.FULFILLMENT_CHILD_ERROR, new String[0]),
                DefaultEnvUtil.getOssLocale()).doAdapter();
        // Starts from an empty sub list so that only the collected entries appear under the
        // combined error.
        totalException.setSubBaseExceptionMos(new ArrayList<>());
        for (String errorInfo : errors) {
            BaseExceptionMo baseExceptionMo = JsonUtil.fromJson(errorInfo, BaseExceptionMo.class);
            if (baseExceptionMo != null) {
                if (CollectionUtils.isEmpty(baseExceptionMo.getSubBaseExceptionMos())) {
                    totalException.getSubBaseExceptionMos().add(baseExceptionMo);
                } else {
                    totalException.getSubBaseExceptionMos().addAll(baseExceptionMo.getSubBaseExceptionMos());
                }
            }
        }
        // Replaces the root's original error text with the combined JSON. The original is kept
        // only as one of the sub-exceptions.
        rootErrorInfo.setErrorInfo(com.huawei.netmatrix.unicbb.util.json.JsonUtil.toJson(totalException));
    }

    /**
     * Depth-first walk of the member tree: each model's error is added before the errors of its
     * own members.
     */
    private static void collectMemberErrorInfo(ServiceCompleteModel completeModel,
            List<ErrorInfoModel> memberServiceErrorInfos) {
        if (completeModel.getErrorInfoModel() != null) {
            memberServiceErrorInfos.add(completeModel.getErrorInfoModel());
        }

        if (CollectionUtils.isNotEmpty(completeModel.getMemberServiceCompletes())) {
            for (ServiceCompleteModel memberComplete : completeModel.getMemberServiceCompletes()) {
                collectMemberErrorInfo(memberComplete, memberServiceErrorInfos);
            }
        }
    }
}
