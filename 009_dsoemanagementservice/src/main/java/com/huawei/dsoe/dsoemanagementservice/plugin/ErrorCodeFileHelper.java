/*
 * Normalises exceptions raised by service calls into an AbstractBaseException and rethrows it,
 * after filling in the operation object and, where needed, the i18n properties file used to
 * resolve its message. dealServiceException is the entry point. Every path through it throws: a
 * CommonServiceException is converted first, an AbstractBaseException is enriched as is, and any
 * other Throwable is wrapped in an InnerServiceException. The i18n file name is either supplied by
 * the caller or found by scanning the en_US i18n directory. The scan uses the error code's first
 * dot-separated segment, and results are cached per segment.
 */
package com.huawei.dsoe.dsoemanagementservice.plugin;

import com.google.common.collect.Maps;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.exception.GetErrorInfo;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ErrorCodeFileHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorCodeFileHelper.class);

    /**
     * File-name ending that a candidate file must have. It is matched case-insensitively together
     * with the error-code prefix in filterFileByName.
     */
    private static final String ERROR_CODE_SUFFIX = "_errorcode.properties";

    /**
     * Maps an error-code prefix to the properties file found for it. Guava returns a
     * ConcurrentHashMap here, so computeIfAbsent stores nothing when the lookup yields null, and a
     * prefix with no file is scanned for again on every call.
     */
    private static final ConcurrentMap<String, String> FILE_NAME_CACHE = Maps.newConcurrentMap();

    private ErrorCodeFileHelper() {
    }

    /**
     * Passes a null file, so setI18nFileName always falls back to the directory lookup.
     */
    public static void dealServiceException(Throwable e, String errorCode, String operObj) throws ServiceException {
        dealServiceException(e, errorCode, null, operObj);
    }

    public static void dealServiceException(Throwable e, String errorCode,
        String errorCodeFile, String operObj) throws ServiceException {
        LOGGER.error("Deal ServiceException:", e);
        if (e instanceof CommonServiceException) {
            CommonServiceException exception = (CommonServiceException) e;
            // The converted exception is the one that gets enriched and thrown, not the original
            // CommonServiceException.
            AbstractBaseException abstractBaseException = ExceptionHelper.transExcpToVersion2(exception);
            setI18nFileName(abstractBaseException, exception.getId(), errorCodeFile);
            dealAbstractBaseException(abstractBaseException, operObj);
            throw abstractBaseException;
        }
        if (e instanceof AbstractBaseException) {
            AbstractBaseException exception = (AbstractBaseException) e;
            setI18nFileName(exception, exception.getId(), errorCodeFile);
            dealAbstractBaseException(exception, operObj);
            throw exception;
        }
        LOGGER.error("The ServiceException can't be translated.");
        // Only here is the caller's errorCode used; the other branches keep the exception's own
        // id.
        throw new InnerServiceException(errorCode, e);
    }

    private static void dealAbstractBaseException(AbstractBaseException abstractBaseException, String operObj) {
        // An operation object already set on the exception wins over the one passed in.
        if (StringUtils.isEmpty(abstractBaseException.getOperObj())) {
            abstractBaseException.setOperObj(operObj);
        }
        LOGGER.error("Deal AbstractBaseException. operObj: {}", operObj);
        GetErrorInfo.setSubExceptionOperObj(abstractBaseException);
    }

    private static String getPropertyFileName(String errorCode) {
        if (StringUtils.isEmpty(errorCode)) {
            LOGGER.error("getErrorPropertiesFileName failed, input parameter is null!");
            return null;
        }
        // A code such as "inventory" is looked up on disk once, and later calls read the cached
        // name.
        return FILE_NAME_CACHE.computeIfAbsent(errorCode, ErrorCodeFileHelper::getFileName);
    }

    private static String getFileName(String errorCode) {
        String appRoot = DefaultEnvUtil.getAppRoot();
        // With an empty app root the path becomes the relative "pub/i18n/en_US", resolved against
        // the process working directory.
        try (Stream<Path> stream = Files.list(
            Paths.get(StringUtils.isEmpty(appRoot) ? StringUtils.EMPTY : appRoot, "pub", "i18n", "en_US"))) {
            // Files.list gives no guaranteed order. If several names match the prefix, which one
            // is returned is not fixed.
            return stream.map(path -> path.toFile().getName())
                .filter(name -> filterFileByName(name, errorCode))
                .findFirst().orElse(null);
        } catch (IllegalArgumentException exception) {
            LOGGER.error("Get i18n file error.", exception);
        } catch (IOException ignore) {
            LOGGER.error("Get i18n file error.");
        }
        return null;
    }

    private static boolean filterFileByName(String fileName, String prefix) {
        // With prefix "inventory", "Inventory_errorcode.properties" matches, and so does any
        // longer name such as "inventoryExt_errorcode.properties".
        return StringUtils.endsWithIgnoreCase(fileName, ERROR_CODE_SUFFIX)
            && StringUtils.startsWithIgnoreCase(fileName, prefix);
    }

    private static void setI18nFileName(AbstractBaseException abstractBaseException, String errorCode,
        String errorCodeFile) {
        // Exceptions that do not need translation keep whatever i18n file they already have.
        if (!abstractBaseException.isNeedI18N()) {
            LOGGER.error("Exception's needI18N is false!");
            return;
        }
        // Codes with these prefixes get no customised file, not even one passed in as
        // errorCodeFile.
        if (errorCode.startsWith("dsoemanagementservice")
            || errorCode.startsWith("drafting")
            || errorCode.startsWith("vpndrafter")) {
            return;
        }
        if (errorCode.startsWith("fulfillment")
            || errorCode.startsWith("recallManager")
            || errorCode.startsWith("rollback.inner_process")
            || errorCode.startsWith("rollback.opertype")) {
            return;
        }
        // An explicit errorCodeFile skips the directory scan entirely.
        String i18nFile = StringUtils.isNotEmpty(errorCodeFile) ? errorCodeFile
            : getPropertyFileName(splitErrorCode(errorCode));
        if (StringUtils.isNotEmpty(i18nFile)) {
            abstractBaseException.setCustomizedI18nFileName(i18nFile);
        } else {
            LOGGER.error("ErrorCodeFileHelper:setI18nFileName is null, errorCode:{}, errorCodeFile:{}.", errorCode,
                errorCodeFile);
        }
    }

    private static String splitErrorCode(String errorCode) {
        if (StringUtils.isEmpty(errorCode)) {
            return null;
        }
        // For "inventory.create.failed" the split is ["inventory", "create", "failed"], and only
        // "inventory" is used as the file-name prefix.
        String[] split = errorCode.split("\\.");
        if (ArrayUtils.isEmpty(split)) {
            return null;
        }
        return split[0];
    }
}
