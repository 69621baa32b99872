/*
 * Turns any Throwable into a localized text message or a JSON exception model, and parses a JSON
 * error body back into an exception tree. Framework base exceptions are rendered directly. Any
 * other ServiceException has its ID and arguments copied into a DefaultBusinessBaseException
 * first, and a non-service throwable is first wrapped under the fixed code
 * "management.inner_unknown.error". The two format methods share this branching and also change
 * the passed exception itself by setting its operation object. convertToServiceException goes the
 * other way, rebuilding an InteractionBaseException and its nested sub-exceptions from a parsed
 * model.
 */
package com.huawei.dsoe.dsoemanagementservice.exception;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.DefaultBusinessBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.InteractionBaseException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.proxy.operlog.ExceptionProcess;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.rest.util.RestTransferUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 异常工具类
 *
 */
public final class ExceptionTranslateHelper {
    /**
     * Has only static methods, and the private constructor stops instances.
     */
    private ExceptionTranslateHelper() {
    }

    /**
     * 格式化异常详细信息
     *
     * @param throwable 异常
     * @param operObj 操作对象
     * @return 格式化后的异常信息
     */
    public static String formatExceptionDetailInfo(Throwable throwable, String operObj) {
        // Only this method treats null as empty. formatException has no null check, so it sends
        // null into its wrapping branch.
        if (null == throwable) {
            return "";
        }
        if (throwable instanceof AbstractBaseException) {
            AbstractBaseException baseException = (AbstractBaseException) throwable;
            // For connection errors that need i18n, all four argument arrays are replaced by a
            // one-element array holding the service name. This changes the caller's exception
            // object, not a copy.
            if (baseException.isNeedI18N() && baseException.getId().equals("SERVICE.CONNECT.ERROR")) {
                String serviceName = baseException.getExceptionServiceName();
                baseException.getExceptionArgs().setDescArgs(new String[] {serviceName});
                baseException.getExceptionArgs().setReasonArgs(new String[] {serviceName});
                baseException.getExceptionArgs().setAdviceArgs(new String[] {serviceName});
                baseException.getExceptionArgs().setDetailArgs(new String[] {serviceName});
            }
            // Also changes the caller's exception, so the operation object stays on it after
            // formatting.
            baseException.setOperObj(operObj);
            return ExceptionProcess
                .parseException2String(DefaultEnvUtil.getOssLang(), baseException, baseException.isNeedI18N(), null);
        } else {
            // A non-service throwable becomes the cause of an InnerServiceException with the fixed
            // inner-unknown code, so it still gets a message ID and arguments to render.
            ServiceException serviceException =
                        throwable instanceof ServiceException ? (ServiceException) throwable : new
                            InnerServiceException("management.inner_unknown.error", throwable);
            // Only the ID and exception arguments carry over, the operation is set to empty, and
            // i18n is always requested in the render call below.
            DefaultBusinessBaseException businessBaseException = new DefaultBusinessBaseException();
            businessBaseException.setOperation("");
            businessBaseException.setId(serviceException.getId());
            ExceptionArgs exceptionArgs = serviceException.getExceptionArgs();
            businessBaseException.setExceptionArgs(exceptionArgs);
            businessBaseException.setOperObj(operObj);
            // The message language comes from the deployment environment, not from the caller.
            return ExceptionProcess
                .parseException2String(DefaultEnvUtil.getOssLang(), businessBaseException, true, null);
        }
    }


    /**
     * 格式化异常信息
     *
     * @param throwable 异常
     * @param operObj 操作对象
     * @return 格式化后的异常信息
     */
    public static String formatException(Throwable throwable, String operObj) {
        // Mirrors formatExceptionDetailInfo's branching, but it adapts the exception to a
        // BaseExceptionMo for the environment locale instead of building a text string.
        BaseExceptionMo baseExceptionMO = null;
        if (throwable instanceof AbstractBaseException) {
            AbstractBaseException baseException = (AbstractBaseException) throwable;
            if (baseException.isNeedI18N() && baseException.getId().equals("SERVICE.CONNECT.ERROR")) {
                String serviceName = baseException.getExceptionServiceName();
                baseException.getExceptionArgs().setDescArgs(new String[] {serviceName});
                baseException.getExceptionArgs().setReasonArgs(new String[] {serviceName});
                baseException.getExceptionArgs().setAdviceArgs(new String[] {serviceName});
                baseException.getExceptionArgs().setDetailArgs(new String[] {serviceName});
            }
            baseException.setOperObj(operObj);
            baseExceptionMO =
                new BaseExceptionAdapter(baseException, DefaultEnvUtil.getOssLocale()).doAdapter();
        } else {
            // A null throwable reaches this branch too and is wrapped as an inner-unknown error
            // with a null cause.
            ServiceException serviceException =
                    throwable instanceof ServiceException ? (ServiceException) throwable : new
                            InnerServiceException("management.inner_unknown.error", throwable);
            DefaultBusinessBaseException businessBaseException = new DefaultBusinessBaseException();
            businessBaseException.setOperation("");
            businessBaseException.setId(serviceException.getId());
            ExceptionArgs exceptionArgs = serviceException.getExceptionArgs();
            businessBaseException.setExceptionArgs(exceptionArgs);
            businessBaseException.setOperObj(operObj);
            baseExceptionMO =
                new BaseExceptionAdapter(businessBaseException, DefaultEnvUtil.getOssLocale()).doAdapter();
        }
        // Returns the adapted model serialized as JSON, not a plain message.
        return JsonUtil.toJson(baseExceptionMO);
    }

    /**
     * 转换为服务异常
     *
     * @param errorInfo 错误信息
     * @param httpCode HTTP错误码
     * @return 服务异常
     * @throws ServiceException 服务异常
     */
    public static ServiceException convertToServiceException(String errorInfo, int httpCode) throws ServiceException {
        // Returns null, and throws nothing, for a null or empty body.
        if (StringUtils.isEmpty(errorInfo)) {
            return null;
        }
        // When the body does not give a model, the method returns null.
        BaseExceptionMo baseExceptionMo = RestTransferUtil.transferResponse(errorInfo, BaseExceptionMo.class);
        if (null == baseExceptionMo) {
            return null;
        }
        // The returned exception carries the given HTTP code rather than any code inside the body.
        return transfer2BaseException(baseExceptionMo, httpCode);
    }

    /**
     * Rebuilds one exception per model node, calling itself for each child, so nesting depth
     * matches the parsed tree. The same httpCode is applied at every level.
     */
    private static AbstractBaseException transfer2BaseException(BaseExceptionMo baseExceptionMo, int httpCode) {
        String transErrCode = baseExceptionMo.getExceptionId();
        AbstractBaseException baseException = new InteractionBaseException();
        baseException.setId(transErrCode);
        baseException.setExceptionArgs(
            new ExceptionArgs(baseExceptionMo.getDescArgs(), baseExceptionMo.getReasonArgs(),
                baseExceptionMo.getDetailArgs(), baseExceptionMo.getAdviceArgs()));

        baseException.setHttpCode(httpCode);
        // The flag is inverted: a model already marked with trace ID and service name gives an
        // exception that does not ask for them to be added again.
        baseException.setNeedTraceIDAndSvcNameTag(!baseExceptionMo.isTraceIDAndSvcNameTag());
        // With i18n off, the connection-error argument rewrite in both format methods is skipped
        // for these rebuilt exceptions, and the received arguments are used as they are.
        baseException.setNeedI18N(false);
        baseException.setOperObj(baseExceptionMo.getOperObj());

        List<BaseExceptionMo> baseExceptionMos = baseExceptionMo.getSubBaseExceptionMos();
        // A leaf node, with a null or empty sub-model list, returns here without setting
        // sub-exceptions.
        if (CollectionUtils.isEmpty(baseExceptionMos)) {
            return baseException;
        }

        // Children are converted in list order, so for a model with two sub-models A and B the
        // sub-exception list is [A', B'].
        List<AbstractBaseException> subExceptionList = new ArrayList<>(baseExceptionMos.size());
        Iterator<BaseExceptionMo> baseExceptionMoIter = baseExceptionMos.iterator();
        while (baseExceptionMoIter.hasNext()) {
            BaseExceptionMo subExceptionMo = baseExceptionMoIter.next();
            subExceptionList.add(transfer2BaseException(subExceptionMo, httpCode));
        }
        baseException.setSubExceptions(subExceptionList);

        return baseException;
    }

}
