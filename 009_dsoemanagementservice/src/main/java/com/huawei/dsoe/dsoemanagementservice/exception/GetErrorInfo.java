/*
 * Turns the error text carried by an ImplResult into a formatted message for draft, fulfillment
 * and design results. Text holding an "exceptionTag" field is read as BaseExceptionMo. Other text
 * is tried as AbstractBaseException, then CommonServiceException, then ServiceException. Each
 * result becomes an AbstractBaseException whose nested sub-exceptions are flattened into one list.
 * The fulfillment and design paths put that list under a new InnerServiceException root and keep
 * unparsable text verbatim in the root message. ExceptionTranslateHelper.formatException renders
 * the final exception, and operObj fills any missing operation object.
 */
package com.huawei.dsoe.dsoemanagementservice.exception;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ExceptionArgs;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.ExceptionHelper;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.CommonServiceException;
import com.huawei.netmatrix.unicbb.exception.customexception.DefaultBusinessBaseException;
import com.huawei.netmatrix.unicbb.exception.customexception.InteractionBaseException;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assemble exception information
 */
public final class GetErrorInfo {

    /**
     * This is only an initial capacity hint for the two lists built per fulfillment result; lists
     * grow past it freely.
     */
    private static final int DEFAULT_MAPORLIST_SIZE = 16;

    private static final Logger LOGGER = LoggerFactory.getLogger(GetErrorInfo.class);

    private GetErrorInfo() {
    }

    /**
     * draftError
     *
     * @param implResult draft result
     * @param operObj operation object
     * @return String
     */
    public static String getDraftErrorInfo(ImplResult implResult, String operObj) {
        String errorInfo = implResult.getErrorInfo();
        // The text is deserialized once as a test and again for use. Blank text, or text that is
        // not a BaseExceptionMo, is returned unchanged.
        if (!StringUtils.isBlank(errorInfo) && isObjClass(errorInfo, BaseExceptionMo.class)) {
            BaseExceptionMo baseExceptionMo = JsonUtil.fromJson(errorInfo, BaseExceptionMo.class);
            // The operation object is filled before conversion so that resolveSubExceptions can
            // pass it down to sub-exceptions that lack one.
            if (null == baseExceptionMo.getOperObj()) {
                baseExceptionMo.setOperObj(operObj);
            }
            AbstractBaseException baseException = transfer2BaseException(
                    baseExceptionMo, implResult.getResultHTTPCode());
            return ExceptionTranslateHelper.formatException(baseException, operObj);
        } else {
            return errorInfo;
        }
    }

    /**
     * fulfillmentError
     *
     * @param implResult fulfillment result
     * @param operObj operation object
     * @return String
     */
    public static String getFulfillmentErrorInfo(ImplResult implResult, String operObj) {
        // Without implInfo the raw error text is returned. Otherwise the per-node details are
        // tried first, and the raw text is the fallback when no node carried an error.
        ImplInfo implInfo = implResult.getImplInfo();
        if (implInfo == null) {
            return implResult.getErrorInfo();
        } else {
            String detailError = mergeErrorMsgInFulfillImpl(implInfo.getFulfillmentImpl(), implResult, operObj);
            if (detailError != null) {
                return detailError;
            } else {
                return implResult.getErrorInfo();
            }
        }
    }

    private static String mergeErrorMsgInFulfillImpl(ServiceImplExt fulfillImpl, ImplResult implResult,
        String operObj) {
        if (fulfillImpl == null) {
            return null;
        }
        Map<String, Map<String, Object>> nodeInfos = fulfillImpl.getNodeInfos();
        if (MapUtils.isEmpty(nodeInfos)) {
            return null;
        }

        List<AbstractBaseException> exceptionList = Lists.newArrayListWithCapacity(DEFAULT_MAPORLIST_SIZE);
        List<String> exceptionStrList = Lists.newArrayListWithCapacity(DEFAULT_MAPORLIST_SIZE);
        for (Map<String, Object> oneNodeInfo : nodeInfos.values()) {
            if (oneNodeInfo == null) {
                continue;
            }

            // The value is cast to String, so each node's "errorInfo" entry is expected to be JSON
            // text.
            Object errorInfoNode = oneNodeInfo.get("errorInfo");
            if (errorInfoNode == null) {
                continue;
            }

            String errorInfoStr = (String)errorInfoNode;
            // If parsing throws IllegalArgumentException, the raw string is kept rather than
            // dropped. Each node's error therefore ends up either among the parsed exceptions or
            // as plain text.
            try {
                parseNodeErrorInfo(implResult, errorInfoStr, exceptionList, operObj);
            } catch (IllegalArgumentException e) {
                LOGGER.error("parse errorInfo failed", e);
                exceptionStrList.add(errorInfoStr);
            }
        }

        // Null here makes getFulfillmentErrorInfo fall back to the result's own error text.
        if (CollectionUtils.isEmpty(exceptionStrList) && CollectionUtils.isEmpty(exceptionList)) {
            return null;
        }

        AbstractBaseException exception = buildException(exceptionStrList, exceptionList);
        return ExceptionTranslateHelper.formatException(exception, operObj);
    }

    /**
     * transfer2BaseException
     *
     * @param baseExceptionMo baseExceptionMo
     * @param httpCode http status
     * @return AbstractBaseException
     */
    public static AbstractBaseException transfer2BaseException(BaseExceptionMo baseExceptionMo, int httpCode) {
        // The caller's HTTP code is applied to this exception and to every sub-exception. The
        // need-tag flag is the negation of the Mo's tag flag.
        AbstractBaseException baseException = new InteractionBaseException();
        baseException.setId(baseExceptionMo.getExceptionId());
        baseException.setExceptionArgs(new ExceptionArgs(baseExceptionMo.getDescArgs(), baseExceptionMo.getReasonArgs(),
                baseExceptionMo.getDetailArgs(), baseExceptionMo.getAdviceArgs()));
        baseException.setErrorParas(baseExceptionMo.getErrorParas());
        baseException.setHttpCode(httpCode);
        baseException.setNeedTraceIDAndSvcNameTag(!baseExceptionMo.isTraceIDAndSvcNameTag());
        baseException.setNeedI18N(false);
        baseException.setOperObj(baseExceptionMo.getOperObj());
        List<AbstractBaseException> subExceptions = new ArrayList<>();
        // All descendants end up flat on this one exception. For a Mo with sub A (which has sub
        // A1) and sub B, the list is A, A1, B, each with an empty sub list.
        resolveSubExceptions(baseExceptionMo, httpCode, subExceptions);
        baseException.setSubExceptions(subExceptions);
        return baseException;
    }

    /**
     * Set nested exception descriptions.
     * @param baseException abstract base exception
     */
    public static void setSubExceptionOperObj(AbstractBaseException baseException) {
        // Fills missing operation objects from the top down and keeps values already set. Because
        // a parent is filled before the walk descends, a deep child takes the nearest ancestor's
        // value: root "X", child unset, grandchild unset gives "X" for both.
        List<? extends AbstractBaseException> subExceptions = baseException.getSubExceptions();
        if (CollectionUtils.isEmpty(subExceptions)) {
            return;
        }
        subExceptions.forEach(subException -> {
            if (null == subException.getOperObj()) {
                subException.setOperObj(baseException.getOperObj());
            }
            setSubExceptionOperObj(subException);
        });
    }

    /**
     * setSubExceptions
     *
     * @param baseExceptionMo baseExceptionMo
     * @param httpCode http status
     * @param subExceptions subException list
     * @throws IllegalArgumentException You may need to wrap the exception and throw it as ServiceException
     */
    private static void resolveSubExceptions(BaseExceptionMo baseExceptionMo, int httpCode,
                                             List<AbstractBaseException> subExceptions) {
        if (CollectionUtils.isEmpty(baseExceptionMo.getSubBaseExceptionMos())) {
            return;
        }
        // For each sub, the steps are: inherit the parent's operObj if unset, convert it, clear
        // its own list, append it to the shared list, then recurse into its subs.
        baseExceptionMo.getSubBaseExceptionMos().forEach(sub -> {
            if (null == sub.getOperObj()) {
                sub.setOperObj(baseExceptionMo.getOperObj());
            }
            AbstractBaseException subException = transfer2BaseException(sub, httpCode);
            // The nested list that transfer2BaseException just built for this sub is discarded,
            // because the recursive call below appends the same descendants to the shared list,
            // which keeps the result one level deep.
            subException.setSubExceptions(Collections.emptyList());
            subExceptions.add(subException);
            resolveSubExceptions(sub, httpCode, subExceptions);
        });
    }

    private static void parseNodeErrorInfo(ImplResult implResult, String errorInfoStr,
        List<AbstractBaseException> exceptionList, String operObj) {
        JsonNode errorInfo = JsonUtil.toJsonNode(errorInfoStr);
        JsonNode exceptionTag = errorInfo.get("exceptionTag");
        // The branch depends on whether JsonNodeUtil reports "exceptionTag" as absent. Either
        // branch ends in appendSubException, which moves every nested exception into the flat
        // exceptionList.
        if (JsonNodeUtil.isNodeNotExist(exceptionTag)) { // CommonServiceException or ServiceException or
            // AbstractBaseException
            AbstractBaseException abstractBaseException = transAbstractBaseException(errorInfoStr, operObj);
            setSubExceptionOperObj(abstractBaseException);
            appendSubException(exceptionList, abstractBaseException);
        } else {
            // Filling operObj before conversion lets transfer2BaseException pass it down to
            // sub-exceptions that lack one.
            BaseExceptionMo exceptionMo = JsonUtil.fromJson(errorInfoStr, BaseExceptionMo.class);
            if (null == exceptionMo.getOperObj()) {
                exceptionMo.setOperObj(operObj);
            }
            appendSubException(exceptionList,
                    transfer2BaseException(exceptionMo, implResult.getResultHTTPCode()));
        }
    }

    /**
     * transAbstractBaseException
     *
     * @param errorInfoStr error information in json
     * @param operObj operation object
     * @return AbstractBaseException
     * @throws IllegalArgumentException You may need to wrap the exception and throw it as ServiceException
     */
    private static AbstractBaseException transAbstractBaseException(String errorInfoStr, String operObj) {
        // The first type the text deserializes into wins, so text that fits AbstractBaseException
        // never reaches the later branches. An IllegalArgumentException from the final
        // ServiceException branch propagates to the callers, which then keep the raw text.
        if (isObjClass(errorInfoStr, AbstractBaseException.class)) {
            AbstractBaseException baseException = JsonUtil.fromJson(errorInfoStr, AbstractBaseException.class);
            if (null == baseException.getOperObj()) {
                baseException.setOperObj(operObj);
            }
            baseException.setNeedI18N(false);
            return baseException;
        } else if (isObjClass(errorInfoStr, CommonServiceException.class)) {
            CommonServiceException commonServiceException = JsonUtil.fromJson(errorInfoStr,
                CommonServiceException.class);
            AbstractBaseException baseException = ExceptionHelper.transExcpToVersion2(commonServiceException);
            // Unlike the first branch, this one sets the caller's operObj even when a value
            // already exists.
            baseException.setOperObj(operObj);
            baseException.setNeedI18N(false);
            return baseException;
        } else { // ServiceException
            // Only the id and exception arguments carry over from ServiceException, and the
            // operation is set to an empty string.
            ServiceException serviceException = JsonUtil.fromJson(errorInfoStr, ServiceException.class);
            DefaultBusinessBaseException baseException = new DefaultBusinessBaseException();
            baseException.setOperObj(operObj);
            baseException.setOperation("");
            baseException.setId(serviceException.getId());
            baseException.setNeedI18N(false);
            ExceptionArgs exceptionArgs = serviceException.getExceptionArgs();
            baseException.setExceptionArgs(exceptionArgs);
            return baseException;
        }
    }

    /**
     * Returns true when deserialization does not throw IllegalArgumentException; the parsed object
     * is discarded, and other exception types propagate.
     */
    private static boolean isObjClass(String errorInfo, Class<?> objClass) {
        try {
            JsonUtil.fromJson(errorInfo, objClass);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    /**
     * Appends the exception and then all its descendants in pre-order, clearing each node's sub
     * list once its children are handled. E with children C1 (child G) and C2 gives E, C1, G, C2,
     * all standalone.
     */
    private static void appendSubException(List<AbstractBaseException> exceptionList, AbstractBaseException exception) {
        exceptionList.add(exception);
        if (CollectionUtils.isEmpty(exception.getSubExceptions())) {
            return;
        }
        exception.getSubExceptions().forEach(child -> appendSubException(exceptionList, child));
        exception.setSubExceptions(Collections.emptyList());
    }

    private static AbstractBaseException buildException(List<String> exceptionStrList,
        List<AbstractBaseException> subExceptionList) {
        // For one unparsed string "oops" and no parsed exceptions, the message is "oops" and the
        // code is FULFILLMENT_ERROR. Any parsed exception switches the code to
        // FULFILLMENT_CHILD_ERROR.
        String errorInfo = "FulfillmentModule ERROR";
        if (CollectionUtils.isNotEmpty(exceptionStrList)) {
            errorInfo = StringUtils.join(exceptionStrList, ',');
        }
        String errorCode = CollectionUtils.isNotEmpty(subExceptionList) ? ExceptionErrorCode.FULFILLMENT_CHILD_ERROR :
            ExceptionErrorCode.FULFILLMENT_ERROR;
        InnerServiceException baseException = new InnerServiceException(errorCode, errorInfo);
        baseException.setSubExceptions(subExceptionList);
        return baseException;
    }

    /**
     * draft error
     *
     * @param implResult implemetion result
     * @param operObj operation object
     * @return draft error message
     */
    public static String getDesignErrorInfo(ImplResult implResult, String operObj) {
        // A success code, as judged by Jetty HttpStatus.isSuccess, or empty error text gives null.
        // Otherwise the single error string goes through the same parse-or-keep logic as a
        // fulfillment node.
        if (HttpStatus.isSuccess(implResult.getResultHTTPCode()) || StringUtils.isEmpty(implResult.getErrorInfo())) {
            return null;
        }
        List<String> exceptionStrList = new ArrayList<>();
        List<AbstractBaseException> exceptionList = new ArrayList<>();
        try {
            parseNodeErrorInfo(implResult, implResult.getErrorInfo(), exceptionList, operObj);
        } catch (IllegalArgumentException e) {
            LOGGER.error("parse errorInfo failed", e);
            exceptionStrList.add(implResult.getErrorInfo());
        }
        if (CollectionUtils.isEmpty(exceptionStrList) && CollectionUtils.isEmpty(exceptionList)) {
            return null;
        }

        AbstractBaseException exception = buildDraftException(exceptionStrList, exceptionList);
        return ExceptionTranslateHelper.formatException(exception, operObj);
    }

    private static AbstractBaseException buildDraftException(List<String> exceptionStrList,
        List<AbstractBaseException> subExceptionList) {
        // Mirrors buildException with the drafting error codes: DRAFTING_CHILD_ERROR when parsed
        // exceptions exist, DRAFTING_UNKNOWN_ERROR otherwise.
        String errorInfo = "drafting error";
        if (CollectionUtils.isNotEmpty(exceptionStrList)) {
            errorInfo = StringUtils.join(exceptionStrList, ',');
        }
        String errorCode = CollectionUtils.isNotEmpty(subExceptionList) ? ExceptionErrorCode.DRAFTING_CHILD_ERROR :
                ExceptionErrorCode.DRAFTING_UNKNOWN_ERROR;
        InnerServiceException baseException = new InnerServiceException(errorCode, errorInfo);
        baseException.setSubExceptions(subExceptionList);
        return baseException;
    }
}
