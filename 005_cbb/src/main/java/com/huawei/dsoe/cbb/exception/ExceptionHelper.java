/*
 * Converts two other error representations into DefaultServiceException trees: a
 * CommonServiceException with its SubOPException list, or a BaseExceptionMo with nested child
 * models. Both public methods build the top exception first and then attach the converted
 * children.
 */
package com.huawei.dsoe.cbb.exception;

import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.exception.customexception.SubOPException;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionMgrUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

/**
 * Exception，兼容BSP服务异常新老机制转换
 */
public final class ExceptionHelper {
    private ExceptionHelper() {
    }

    public static AbstractBaseException transExcpToVersion2(CommonServiceException sbsException) {
        DefaultServiceException sbsServiceException = new DefaultServiceException(sbsException);
        // A trace ID of 0 counts as unset, so the ID is taken from the current context. For
        // example, 0 becomes the context's ID, while 42 stays 42.
        long traceID = sbsException.getTraceID() == 0 ? ExceptionMgrUtil.getTraceIDFromContext()
                : sbsException.getTraceID();
        sbsServiceException.setTraceID(traceID);
        sbsServiceException.setExceptionServiceName(sbsException.getSvcName());
        // swapSubError returns null for an empty or null list, so in that case setSubExceptions
        // receives null.
        sbsServiceException.setSubExceptions(swapSubError(sbsException.getSubopExceptionList()));
        return sbsServiceException;
    }

    /**
     * Recurses through transSubMOs, so the nesting depth of the model decides how deep the
     * resulting exception tree is. needI18N is forced to false for every converted node.
     */
    public static AbstractBaseException transMOtoException(BaseExceptionMo mo) {
        DefaultServiceException exception = new DefaultServiceException(mo.getExceptionId());
        exception.setNeedI18N(false);
        exception.setExceptionArgs(new ExceptionArgs(mo.getDescArgs(), mo.getReasonArgs(), mo.getDetailArgs(),
            mo.getAdviceArgs()));
        exception.setErrorParas(mo.getErrorParas());
        List<AbstractBaseException> subs = transSubMOs(mo.getSubBaseExceptionMos());
        // Sub-exceptions are only set when at least one child exists; otherwise the exception
        // keeps whatever its parent class defaults to.
        if (CollectionUtils.isNotEmpty(subs)) {
            exception.setSubExceptions(subs);
        }
        return exception;
    }

    /**
     * Yields an immutable empty list when there are no children, so callers must not add to the
     * result.
     */
    private static List<AbstractBaseException> transSubMOs(List<BaseExceptionMo> subExceptionMos) {
        if (CollectionUtils.isNotEmpty(subExceptionMos)) {
            return subExceptionMos.stream().map(ExceptionHelper::transMOtoException).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Each SubOPException goes through the copying constructor of DefaultServiceException. Unlike
     * transSubMOs, an empty input gives null.
     */
    private static List<? extends AbstractBaseException> swapSubError(List<SubOPException> subopExceptionList) {
        if (CollectionUtils.isNotEmpty(subopExceptionList)) {
            return subopExceptionList.stream().map(DefaultServiceException::new).collect(Collectors.toList());
        }
        return null;
    }
}
