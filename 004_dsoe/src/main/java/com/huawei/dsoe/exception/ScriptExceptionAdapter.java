/*
 * Converts a Throwable into a BaseExceptionMo whose description, reason, detail and advice are
 * localized from the package's errorcode.properties. Each adapter is bound to one
 * PackageFileLoader and Locale. doAdapter chooses a path by exception type, and the two builders
 * look up keys made of the error id plus a suffix. The lookup goes through globalize, which
 * fetches text with DSOEMessageGetter and fills placeholders with MessageFormat. Sub-exceptions of
 * an AbstractBaseException are converted recursively through doAdapter.
 */
package com.huawei.dsoe.exception;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.exception.internationalization.MessageGetter;
import com.huawei.netmatrix.unicbb.exception.internationalization.impl.CbbMessageGetterImpl;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将异常转换为BaseExceptionMo
 * 
 */
public final class ScriptExceptionAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScriptExceptionAdapter.class);
    private static final DSOEMessageGetter MESSAGE_GETTER = new DSOEMessageGetter();
    private static final MessageGetter CBB_MESSAGE_GETTER = new CbbMessageGetterImpl();

    /**
     * Key suffixes: error id E100 gives the keys E100_desc, E100_reason, E100_detail and
     * E100_advice.
     */
    private static final String DETAIL = "_detail";
    private static final String REASON = "_reason";
    private static final String DESC = "_desc";
    private static final String ADVICE = "_advice";

    /**
     * May be null; globalize then uses the default message for every key.
     */
    private final PackageFileLoader fileLoader;
    private final Locale locale;

    public BaseExceptionMo doAdapter(Throwable throwable) {
        // Types are tested in this order, so a throwable matching more than one branch takes the
        // first. Any other Throwable, including null, gets an empty BaseExceptionMo.
        if(throwable instanceof AbstractBaseException) {
            AbstractBaseException baseException = (AbstractBaseException) throwable;
            BaseExceptionMo exMO = getAbstractBaseExceptionMo(baseException);
            exMO.setErrorParas(baseException.getErrorParas());
            return exMO;
        } else if (throwable instanceof CommonServiceException) {
            // For this type, only the error parameters are carried over.
            BaseExceptionMo exMO = new BaseExceptionMo();
            exMO.setErrorParas(((CommonServiceException) throwable).getErrorParas());
            return exMO;
        } else if(throwable instanceof ServiceException) {
            return getBaseExceptionMo((ServiceException) throwable);
        }
        return new BaseExceptionMo();
    }

    private BaseExceptionMo getAbstractBaseExceptionMo(AbstractBaseException absThrowable) {
        ExceptionArgs exceptionArgs = absThrowable.getExceptionArgs();
        String[] descArgs = null;
        String[] reasonArgs = null;
        String[] detailArgs = null;
        String[] adviceArgs = null;
        if (exceptionArgs != null) {
            descArgs = exceptionArgs.getDescArgs();
            reasonArgs = exceptionArgs.getReasonArgs();
            detailArgs = exceptionArgs.getDetailArgs();
            adviceArgs = exceptionArgs.getAdviceArgs();
        }
        boolean needI18N = absThrowable.isNeedI18N();
        String errorCode = absThrowable.getId();
        String svcName = absThrowable.getExceptionServiceName();
        long traceID = absThrowable.getTraceID();
        BaseExceptionMo baseExceptionMo;
        String details;
        // With i18n on, each field becomes a one-element array holding the translated text
        // formatted with the original args. For example, descArgs {"x"} with text "Bad {0}" gives
        // {"Bad x"}.
        if (needI18N) {
            descArgs = new String[] {globalize(errorCode + DESC, descArgs)};
            reasonArgs = new String[] {globalize(errorCode + REASON, reasonArgs)};
            adviceArgs = new String[] {globalize(errorCode + ADVICE, adviceArgs)};
            baseExceptionMo = new BaseExceptionMo(errorCode, descArgs, reasonArgs, detailArgs, adviceArgs);
            if (absThrowable.isNeedTraceIDAndSvcNameTag()) {
                // The translated detail, service name and trace id become the arguments of the
                // shared display.detail message, so the detail shows all three.
                String[] argsForDetails = {globalize(errorCode + DETAIL, detailArgs), svcName, Long.toString(traceID)};
                details = CBB_MESSAGE_GETTER.getMessage("sdnobasecbb.display.detail",
                    locale, argsForDetails);
                baseExceptionMo.setTraceIDAndSvcNameTag(true);
            } else {
                details = globalize(errorCode + DETAIL, detailArgs);
            }
            detailArgs = new String[] {details};
            baseExceptionMo.setDetailArgs(detailArgs);
        } else {
            // Without i18n the args are used as given, except where an array's first element is
            // itself a key ending in the matching suffix.
            retryIfNoTranslate(descArgs, DESC);
            retryIfNoTranslate(reasonArgs, REASON);
            retryIfNoTranslate(detailArgs, DETAIL);
            retryIfNoTranslate(adviceArgs, ADVICE);
             baseExceptionMo = new BaseExceptionMo(errorCode, descArgs, reasonArgs, detailArgs, adviceArgs);
        }

        baseExceptionMo.setExceptionTag("exception_framework2_0");
        baseExceptionMo.setExceptionType("SERVICE_EXCEPTION");
        doSubExcpAdapter(absThrowable, baseExceptionMo);
        LOGGER.error("Exception information{}", baseExceptionMo);
        return baseExceptionMo;
    }

    private void retryIfNoTranslate(String[] args, String noTransFeature) {
        String[] argParams;
        // For example, {"E1_reason","a","b"} has args[0] replaced by the text of E1_reason
        // formatted with {"a","b"}. The array is changed in place, and its later elements remain.
        if (args != null && args.length >= 1 && args[0].endsWith(noTransFeature)) {
            argParams = Arrays.copyOfRange(args, 1, args.length);
            args[0] = globalize(args[0], argParams);
        }
    }

    private BaseExceptionMo getBaseExceptionMo(ServiceException absThrowable) {
        ExceptionArgs exceptionArgs = absThrowable.getExceptionArgs();
        String[] descArgs = null;
        String[] reasonArgs = null;
        String[] detailArgs = null;
        String[] adviceArgs = null;
        if (exceptionArgs != null) {
            descArgs = exceptionArgs.getDescArgs();
            reasonArgs = exceptionArgs.getReasonArgs();
            detailArgs = exceptionArgs.getDetailArgs();
            adviceArgs = exceptionArgs.getAdviceArgs();
        }
        // 界面展现的 errorId
        String errorCode = absThrowable.getId();
        // globalizeOrNot keeps the original args when no text was found for the key.
        descArgs = globalizeOrNot(errorCode + DESC, descArgs);
        reasonArgs = globalizeOrNot(errorCode + REASON, reasonArgs);
        adviceArgs = globalizeOrNot(errorCode + ADVICE, adviceArgs);

        // The constructor gets the raw detail args, and the translated detail replaces them right
        // after.
        BaseExceptionMo baseExceptionMo = new BaseExceptionMo(errorCode, descArgs, reasonArgs, detailArgs, adviceArgs);
        detailArgs = globalizeOrNot(errorCode + DETAIL, detailArgs);
        baseExceptionMo.setDetailArgs(detailArgs);

        baseExceptionMo.setExceptionTag("exception_framework2_0");
        baseExceptionMo.setExceptionType("SERVICE_EXCEPTION");
        LOGGER.error("Exception information{}", baseExceptionMo);
        return baseExceptionMo;
    }

    private String[] globalizeOrNot(String resource, String[] args) {
        String globalizeOut = globalize(resource, args);
        // getErrorMessage returns the key itself when neither the package file nor the classpath
        // file has it, which is how an untranslated key is recognized here.
        if (globalizeOut == null || globalizeOut.equals(resource)) {
            return args;
        }
        return new String[] {globalizeOut};
    }

    private String globalize(String code, String[] args) {
        String resDefine = fileLoader == null ? DSOEMessageGetter.DEFAULT_ERROR_MESSAGE
                : MESSAGE_GETTER.getErrorMessage(fileLoader, code, locale);
        if(args != null) {
            // Single quotes are doubled so that MessageFormat prints them literally instead of
            // treating them as quoting, for example "can't {0}" still fills {0}. With null args
            // the text is returned unformatted, placeholders included.
            resDefine = MessageFormat.format(resDefine.replaceAll("'", "''"), (Object[]) args);
        }
        return resDefine;
    }

    private void doSubExcpAdapter(AbstractBaseException baseExcp, BaseExceptionMo baseExceptionMo) {
        List<? extends AbstractBaseException> subExcps = baseExcp.getSubExceptions();
        if (null != subExcps) {
            // Each sub-exception goes through doAdapter, so nested sub-exceptions are converted to
            // any depth and each AbstractBaseException among them is logged. A null list leaves
            // the sub-list unset.
            List<BaseExceptionMo> baseExceptionMos = new ArrayList<>(10);
            for (AbstractBaseException subExcp : subExcps) {
                baseExceptionMos.add(doAdapter(subExcp));
            }
            baseExceptionMo.setSubBaseExceptionMos(baseExceptionMos);
        }
    }

    /**
     * The loader and locale are used by every globalize call, and the locale is also passed to the
     * shared detail message.
     */
    public ScriptExceptionAdapter(PackageFileLoader fileLoader, Locale locale) {
        this.fileLoader = fileLoader;
        this.locale = locale;
    }
}
