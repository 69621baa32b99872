/*
 * Records failures on an action's request info: HTTP status 500 plus a JSON error object. The
 * error is written only when the request holds no error text yet, so the first recorded error is
 * kept and later ones only reach the log. writeActionErrorToErrorInfo picks the source: error text
 * already returned on the service's request info, or a default resource key. It passes the choice
 * to one of the two writeExceptionToErrorInfo overloads.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ErrorInfoWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorInfoWriter.class);

    private ErrorInfoWriter() {
    }

    /**
     * Builds the error object from the exception through BaseExceptionAdapter, in the OSS locale.
     * Unlike the BaseExceptionMo overload, it also marks the request as finished, and it does so
     * even when an earlier error text is kept.
     */
    public static <D> void writeExceptionToErrorInfo(AbstractActionParameter<D> actionParameter,
            Exception e) {

        LOGGER.error("ErrorInfoWriter::task:{},taskType:{},result:{},throw Exception:{}",
                actionParameter.getLogInfo(),
                actionParameter.getActionType().getName(), ActionResult.TASKERROR, e.toString());
        LOGGER.error(e.toString(), e);

        RequestInfo requestInfo = actionParameter.getRequestInfo();
        requestInfo.setResultHTTPCode(HttpStatus.INTERNAL_SERVER_ERROR_500);
        requestInfo.setIsFinished(IsFinish.TRUE.getName());

        String errInfoStr = requestInfo.getErrorInfo();
        if (StringUtils.isEmpty(errInfoStr)) {
            BaseExceptionMo adaptedException =
                    new BaseExceptionAdapter(e, DefaultEnvUtil.getOssLocale())
                            .doAdapter();
            requestInfo.setErrorInfo(JsonUtil.toJson(adaptedException));
        }
    }

    /**
     * Writes an error object that is already built. It sets status 500 but leaves the finished
     * flag unchanged.
     */
    public static <D> void writeExceptionToErrorInfo(AbstractActionParameter<D> actionParameter,
            BaseExceptionMo exceptionMo) {

        LOGGER.error("ErrorInfoWriter::task:{},taskType:{},result:{},throw Exception:{}",
                actionParameter.getLogInfo(),
                actionParameter.getActionType().getName(), ActionResult.TASKERROR,
                JsonUtil.toJson(exceptionMo));

        RequestInfo requestInfo = actionParameter.getRequestInfo();
        requestInfo.setResultHTTPCode(HttpStatus.INTERNAL_SERVER_ERROR_500);

        String errInfoStr = requestInfo.getErrorInfo();
        if (StringUtils.isEmpty(errInfoStr)) {
            requestInfo.setErrorInfo(JsonUtil.toJson(exceptionMo));
        }
    }

    public static <D> void writeActionErrorToErrorInfo(AbstractActionParameter<D> actionParameter,
            ServiceInfo currService, String defaultErrKeyInExceptionResource) {
        //如果设计的时候有返回ErrorInfo信息则写入到工单中/服务能力子工单中
        if (StringUtils.isNotBlank(currService.getRequestInfo().getErrorInfo())) {
            // The stored text is expected to be a JSON BaseExceptionMo. The service name becomes
            // the operation object only when none is set.
            BaseExceptionMo baseExceptionMo =
                    JsonUtil.fromJson(currService.getRequestInfo().getErrorInfo(), BaseExceptionMo.class);
            if (null == baseExceptionMo.getOperObj()) {
                baseExceptionMo.setOperObj(currService.getName());
            }
            writeExceptionToErrorInfo(actionParameter, baseExceptionMo);
        } else {
            // With no returned error, a progress state of NON_EXECUTE means the step never ran.
            // The method then returns without touching status or error info.
            String progressInfo = currService.getRequestInfo().getProgressInfo();
            if (RequestProgressInfoEnum.NON_EXECUTE.getName().equals(progressInfo)) {
                //这个环节没有执行，不写错误信息
                return;
            }
            //没有则写入默认值
            InnerServiceException ex = new InnerServiceException(defaultErrKeyInExceptionResource, new String[0]);
            ex.setOperObj(currService.getName());
            ErrorInfoWriter.writeExceptionToErrorInfo(actionParameter, ex);
        }
    }
}
