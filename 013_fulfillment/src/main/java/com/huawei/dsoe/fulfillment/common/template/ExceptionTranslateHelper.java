/*
 * Translates exceptions into the Exc2.0 model used for error responses. formatException and
 * getErrorInfo produce JSON text, transException maps a client timeout to a fulfilment timeout
 * error, and transAbstractBaseException returns an AbstractBaseException that carries an operation
 * object. Exceptions that are not already AbstractBaseException are rebuilt as
 * DefaultBusinessBaseException from the service exception's id and arguments, with an empty
 * operation and i18n turned off. Script failures go through ScriptExceptionAdapter, using the file
 * loader of the package named for the current thread.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.exception.BusinessThreadLocal;
import com.huawei.dsoe.exception.ScriptExceptionAdapter;
import com.huawei.dsoe.fulfillment.common.exception.ExceptionThrower;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.exception.customexception.DefaultBusinessBaseException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExceptionTranslateHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionTranslateHelper.class);

    private ExceptionTranslateHelper() {
    }

    /**
     * 将异常转换成JSON格式的错误信息
     *
     * @param exception 异常
     * @return JSON格式的错误信息
     */
    public static String formatException(Throwable exception) {
        BaseExceptionMo baseExceptionMO;
        // AbstractBaseException already holds the Exc2.0 fields, so it is adapted directly.
        if (exception instanceof AbstractBaseException) {
            baseExceptionMO = new BaseExceptionAdapter(exception, DefaultEnvUtil.getOssLocale()).doAdapter();
        } else {
            // Anything that is not a ServiceException is wrapped as inner_process.failed with its
            // toString text, e.g. "java.lang.IllegalStateException: bad state".
            ServiceException serviceException = (exception instanceof ServiceException) ? (ServiceException) exception
                : new InnerServiceException("fulfillment.inner_process.failed", new String[] {exception.toString()});
            DefaultBusinessBaseException baseException = new DefaultBusinessBaseException();
            baseException.setOperation("");
            baseException.setId(serviceException.getId());
            baseException.setNeedI18N(false);
            ExceptionArgs exceptionArgs = serviceException.getExceptionArgs();
            baseException.setExceptionArgs(exceptionArgs);
            baseExceptionMO = new BaseExceptionAdapter(baseException, DefaultEnvUtil.getOssLocale()).doAdapter();
        }
        return JsonUtil.toJson(baseExceptionMO);
    }

    public static String getErrorInfo(Throwable exception) {
        // ServiceException is tested first, so any exception that is also a ServiceException takes
        // this branch and never reaches the script branch.
        if (exception instanceof ServiceException){
            return ExceptionTranslateHelper.formatException(exception);
        } else if (exception instanceof ScriptExecuteException) {
            // The package name is read from BusinessThreadLocal for the current thread. When it is
            // null or its package cannot be loaded, getFileLoader gives null and that null is
            // passed on.
            String packageName = BusinessThreadLocal.getPackageNameLocal();
            return buildScriptExecuteErrorInfo(DraftTemplateLoader.getFileLoader(packageName),
                DefaultEnvUtil.getOssLocale(), (ScriptExecuteException) exception);
        } else {
            // Unlike formatException, this uses getMessage, so the exception class name is left
            // out and the argument may be null.
            ServiceException serviceException = new InnerServiceException("fulfillment.inner_process.failed", new String[]{exception.getMessage()});
            return ExceptionTranslateHelper.formatException(serviceException);
        }
    }

    /**
     * 请求超时时转换成超时错误码
     *
     * @param url 请求地址
     * @param method 请求方法
     * @param exception 原始异常
     * @return 转换后的异常
     */
    public static ServiceException transException(String url, String method, ServiceException exception) {
        // Only the client expiry id is rewritten, into a timeout naming the service derived from
        // url and method. Any other exception is returned as the same instance.
        if ("framework.client.EXPIRED".equals(exception.getId())) {
            return new InnerServiceException("fulfillment.request.timeout",
                new String[] {ExceptionThrower.getServiceName(url, method)});
        }

        return exception;
    }

    /**
     * 转换成AbstractBaseException并填充OperObj
     *
     * @param serviceException 原始异常
     * @param operObj 操作对象
     * @return 转换后的异常
     */
    public static AbstractBaseException transAbstractBaseException(ServiceException serviceException, String operObj) {
        // An existing AbstractBaseException is changed in place, so the caller's own exception
        // object also gets the new operObj.
        if (serviceException instanceof AbstractBaseException) {
            AbstractBaseException baseException = (AbstractBaseException) serviceException;
            baseException.setOperObj(operObj);
            return baseException;
        }

        // 如果是Exc1.0异常需要转换成Exc2.0并填充OperObj
        if (serviceException instanceof CommonServiceException) {
            AbstractBaseException baseException = ExceptionHelper.transExcpToVersion2((CommonServiceException) serviceException);
            baseException.setOperObj(operObj);
            return baseException;
        }

        // Other service exceptions keep only their id and arguments; their message and cause are
        // not carried into the new exception.
        DefaultBusinessBaseException baseException = new DefaultBusinessBaseException();
        baseException.setOperObj(operObj);
        baseException.setOperation("");
        baseException.setId(serviceException.getId());
        baseException.setNeedI18N(false);
        ExceptionArgs exceptionArgs = serviceException.getExceptionArgs();
        baseException.setExceptionArgs(exceptionArgs);

        return baseException;
    }

    /**
     * 返回脚本执行错误的异常
     *
     * @param fileLoader 资源包的资源加载器
     * @param locale 请求中的语言
     * @param executeException 脚本执行异常
     * @return 脚本执行的异常字符串
     */
    private static String buildScriptExecuteErrorInfo(PackageFileLoader fileLoader, Locale locale,
                                                      ScriptExecuteException executeException) {
        String msg = "fulfillment Script: " + executeException.getFuncName() + " execute error";
        LOGGER.error(msg, executeException);
        Throwable eCause = executeException.getCause();

        BaseExceptionMo baseExceptionMo;
        // Checks the script's cause in the same order as ClassExecutor. Exc1.0 exceptions are
        // converted first and Exc2.0 ones are adapted as they are, both with the package's file
        // loader and the given locale.
        if (eCause instanceof CommonServiceException) {
            LOGGER.info("ScriptExecute innerType is ServiceException,start to translate to Exc2.0 ");
            AbstractBaseException abstractBaseException =
                ExceptionHelper.transExcpToVersion2((CommonServiceException) eCause);
            baseExceptionMo = new ScriptExceptionAdapter(fileLoader, locale).doAdapter(abstractBaseException);
        } else if (eCause instanceof AbstractBaseException) {
            LOGGER.info("ScriptExecute innerType is AbstractBaseException");
            AbstractBaseException exception = (AbstractBaseException) eCause;
            baseExceptionMo = new ScriptExceptionAdapter(fileLoader, locale).doAdapter(exception);
        } else {
            // An unknown cause falls back to script_execute.error naming the function. It is
            // rendered by BaseExceptionAdapter with the OSS default locale rather than the locale
            // argument.
            LOGGER.warn("ScriptExecute innerType is Unknown");
            InnerServiceException e =
                new InnerServiceException("fulfillment.script_execute.error", new String[]{executeException.getFuncName()});
            baseExceptionMo = new BaseExceptionAdapter(e, DefaultEnvUtil.getOssLocale()).doAdapter();
        }
        return JsonUtil.toJson(baseExceptionMo);
    }
}
