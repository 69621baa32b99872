/*
 * Base class for drafting services. Holds the per-request state that subclass constructors fill
 * in, and converts drafting outcomes into ImplResult and localized BaseExceptionMo error models.
 * Subclasses run the drafting, turn any failure into a BaseExceptionMo with these helpers, and
 * then call buildDraftImplResult once to produce the response.
 */
package com.huawei.dsoe.drafting.impl.service;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.drafting.impl.util.DraftTemplateLoader;
import com.huawei.dsoe.exception.ScriptExceptionAdapter;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实例化服务基类
 */
public class AbstractDraftingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDraftingService.class);
    /**
     * None of these are set here; subclasses assign them in their constructors before drafting.
     */
    protected HttpContext context;
    protected String packageName;
    protected String nodeType;
    protected String serviceID;
    protected DraftingRequest draftingReq;


    /**
     * The result is always marked finished at progress 100, even on failure; only the HTTP code
     * tells success (200) from failure (500). The drafted implementation is attached in both
     * cases, so it may be null or partial alongside an error.
     */
    protected ImplResult buildDraftImplResult(ServiceImplementation draftResult, BaseExceptionMo draftError) {
        ImplResult implResult = new ImplResult();
        implResult.setIsFinished(Boolean.TRUE.toString());
        implResult.setProgress(100);
        implResult.setProgressInfo("finish");
        implResult.setImplInfo(genImplInfo(draftResult));
        if (draftError == null) {
            implResult.setResultHTTPCode(200);
        } else {
            implResult.setResultHTTPCode(500);
            implResult.setErrorInfo(JsonUtil.toJson(draftError));
        }
        return implResult;
    }

    protected BaseExceptionMo buildScriptExecuteErrorInfo(String pkgName, ScriptExecuteException ex) {
        // Trace info is restored on this thread before the error is logged and adapted.
        ThreadContextTransfer.recoverLocalTraceInfo();
        // The package's file loader is handed to each ScriptExceptionAdapter branch below, with
        // the OSS locale.
        PackageFileLoader fileLoader = DraftTemplateLoader.getFileLoader(pkgName);
        Throwable cause = ex.getCause();
        BaseExceptionMo baseExceptionMo;
        // CommonServiceException causes are converted to the version-2 exception type first, so
        // that all three adapter branches receive a type the adapter accepts.
        if (cause instanceof CommonServiceException) {
            LOGGER.info("ScriptExecute innerType is ServiceException,start to translate to Exc2.0 ");
            AbstractBaseException abstractBaseException = ExceptionHelper.transExcpToVersion2(
                    (CommonServiceException) cause);
            baseExceptionMo = new ScriptExceptionAdapter(fileLoader, DefaultEnvUtil.getOssLocale()).doAdapter(
                    abstractBaseException);
        } else if (cause instanceof AbstractBaseException) {
            LOGGER.info("ScriptExecute innerType is AbstractBaseException");
            AbstractBaseException exception = (AbstractBaseException) cause;
            baseExceptionMo = new ScriptExceptionAdapter(fileLoader, DefaultEnvUtil.getOssLocale()).doAdapter(exception);
        } else if (cause instanceof ServiceException) {
            LOGGER.info("ScriptExecute innerType is ServiceException");
            ServiceException exception = (ServiceException) cause;
            baseExceptionMo = new ScriptExceptionAdapter(fileLoader, DefaultEnvUtil.getOssLocale()).doAdapter(exception);
        } else {
            // Any other cause, including a null one, becomes a generic error that names only the
            // failing script function.
            LOGGER.warn("ScriptExecute innerType is Unknown");
            InnerServiceException e = new InnerServiceException("drafting.ScriptExecute.error",
                    new String[] {ex.getFuncName()});
            baseExceptionMo = new BaseExceptionAdapter(e, DefaultEnvUtil.getOssLocale()).doAdapter();
        }
        return baseExceptionMo;
    }

    private ImplInfo genImplInfo(ServiceImplementation draftResult) {
        ImplInfo implInfo = new ImplInfo();
        implInfo.setDraftingImpl(draftResult);
        return implInfo;
    }

    /**
     * An existing error model is passed through as is. A String is used directly as the message,
     * and any other object is JSON-serialized into the "drafting.execute.detailerror" message.
     */
    protected BaseExceptionMo buildDraftingErrorInfo(Object errInfo) {
        if (errInfo instanceof BaseExceptionMo) {
            return (BaseExceptionMo) errInfo;
        }
        String errMsg = errInfo instanceof String ? (String) errInfo : JsonUtil.toJson(errInfo);
        InnerServiceException e = new InnerServiceException("drafting.execute.detailerror", new String[] {errMsg});
        return new BaseExceptionAdapter(e, DefaultEnvUtil.getOssLocale()).doAdapter();

    }
}
