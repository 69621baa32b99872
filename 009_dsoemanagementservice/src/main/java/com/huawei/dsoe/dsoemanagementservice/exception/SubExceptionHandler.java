/*
 * Merges the outcomes of successive sub-operations into one HTTP code and one JSON error payload,
 * written onto the current ServiceInfo's request info. mergeError applies the first failure's
 * code. When a success follows a failure, it appends a synthesized rollback-success entry, and
 * when two failures meet, it nests the newer error under the older one. It then parses the merged
 * JSON, reshapes it with trimException and serializes it back. No state is kept between calls;
 * data flows only through the ServiceInfo arguments.
 */
package com.huawei.dsoe.dsoemanagementservice.exception;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.handler.BaseExceptionAdapter;
import com.huawei.netmatrix.unicbb.exception.model.BaseExceptionMo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubExceptionHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SubExceptionHandler.class);

    private SubExceptionHandler() {

    }

    /**
     * 合并旧操作与当前操作的HTTP码和错误信息，结果写入curServiceInfo
     */
    public static void mergeError(ServiceInfo oldServiceInfo,
            ServiceInfo curServiceInfo,
            int curHttpCode,
            String curErrorInfo,
            ActionType currentActionType) {
        // With no previous result, the current code and error are stored unchanged. Otherwise the
        // old and current results are combined as traced below.
        if (Objects.isNull(oldServiceInfo)) {
            LOGGER.warn("oldServiceInfo is null,curHttpCode:{},currErrorInfo:{}", curHttpCode, curErrorInfo);
            curServiceInfo.getRequestInfo().setResultHTTPCode(curHttpCode);
            curServiceInfo.getRequestInfo().setErrorInfo(curErrorInfo);
            return;
        }
        int oldHttpCode = oldServiceInfo.getRequestInfo().getResultHTTPCode();
        String oldErrorInfo = oldServiceInfo.getRequestInfo().getErrorInfo();
        int newHttpCode;
        String newErrorInfo;
        // The first failure's code wins. Old 500 with cur 200 keeps 500. Old 200 with cur 404
        // takes 404 and the current error. Old 500 with cur 409 keeps 500 and nests the 409 error
        // inside the 500 one.
        if (HttpCode.isSucess(curHttpCode)) {
            newHttpCode = oldHttpCode;
            newErrorInfo = oldErrorInfo;
            // A success after a failure leaves the failure code in place and records the success
            // as a rollback-success entry in the old error.
            if (!HttpCode.isSucess(oldHttpCode) && StringUtils.isNotBlank(oldErrorInfo)) {
                newErrorInfo = constructNewErrorInfo(oldErrorInfo);
            }
        } else if (HttpCode.isSucess(oldHttpCode)) {
            newHttpCode = curHttpCode;
            newErrorInfo = curErrorInfo;
        } else {
            // If either side has no error text, the other side's text is used as is, so no JSON
            // parsing is attempted on blank input.
            newHttpCode = oldHttpCode;
            if (org.apache.commons.lang.StringUtils.isBlank(oldErrorInfo)) {
                newErrorInfo = curErrorInfo;
            } else if (org.apache.commons.lang.StringUtils.isBlank(curErrorInfo)) {
                newErrorInfo = oldErrorInfo;
            } else {
                BaseExceptionMo oldException = JsonUtil.fromJson(oldErrorInfo, BaseExceptionMo.class);
                BaseExceptionMo currException = JsonUtil.fromJson(curErrorInfo, BaseExceptionMo.class);
                // A first nesting adds the current error whole. Later nestings add only its
                // sub-errors, tagged with the action name by splitBaseExceptionMo.
                if (Objects.isNull(oldException.getSubBaseExceptionMos())) {
                    oldException.setSubBaseExceptionMos(ImmutableList.of(currException));
                } else {
                    List<BaseExceptionMo> splitResult = splitBaseExceptionMo(currException, currentActionType.getName());
                    oldException.getSubBaseExceptionMos().addAll(splitResult);
                }
                newErrorInfo = JsonUtil.toJson(oldException);
            }
        }

        // Every non-empty result is parsed again and reshaped, including texts taken over
        // unchanged from one side.
        if (StringUtils.isNotEmpty(newErrorInfo)) {
            BaseExceptionMo exception = trimException(JsonUtil.fromJson(newErrorInfo, BaseExceptionMo.class));
            newErrorInfo = JsonUtil.toJson(exception);
        }
        curServiceInfo.getRequestInfo().setResultHTTPCode(newHttpCode);
        curServiceInfo.getRequestInfo().setErrorInfo(newErrorInfo);
    }

    /**
     * Returns an empty list for a null error or one without sub-errors, so nothing is added in
     * that case.
     */
    private static List<BaseExceptionMo> splitBaseExceptionMo(BaseExceptionMo currException,
        String currentActionTypeName) {
        if (currException == null || CollectionUtils.isEmpty(currException.getSubBaseExceptionMos())) {
            return Collections.emptyList();
        }
        List<BaseExceptionMo> result = new ArrayList<>(currException.getSubBaseExceptionMos().size());
        for (BaseExceptionMo subBaseExceptionMo : currException.getSubBaseExceptionMos()) {
            // Mutates each sub-error in place. For example, operObj "x" with action name "delete"
            // becomes "x:delete", and a null operObj becomes "null:delete".
            subBaseExceptionMo.setOperObj(subBaseExceptionMo.getOperObj() + ":" + currentActionTypeName);
            result.add(subBaseExceptionMo);
        }
        return result;
    }

    /**
     * Builds the rollback-success entry through BaseExceptionAdapter in the OSS locale and appends
     * it to the old error's sub-errors. A new list is created when there is none.
     */
    private static String constructNewErrorInfo(String oldErrorInfo) {
        // 旧操作失败而当前操作成功时，在旧的错误信息中追加一条补偿成功的错误信息
        BaseExceptionMo oldException = JsonUtil.fromJson(oldErrorInfo, BaseExceptionMo.class);
        // 此处模拟一个补偿成功的错误信息
        AbstractBaseExceptionMO baseException = new AbstractBaseExceptionMO();
        baseException.setId(ExceptionErrorCode.SERVICE_ROLLBACK_OPERATION_SUCCESS);
        baseException.setHttpCode(500);
        BaseExceptionMo rollbackSuccessException =
                new BaseExceptionAdapter(baseException, DefaultEnvUtil.getOssLocale()).doAdapter();
        if (Objects.isNull(oldException.getSubBaseExceptionMos())) {
            oldException.setSubBaseExceptionMos(ImmutableList.of(rollbackSuccessException));
        } else {
            oldException.getSubBaseExceptionMos().add(rollbackSuccessException);
        }
        return JsonUtil.toJson(oldException);
    }

    /**
     * The order matters. Promotion first lifts the children of FULFILLMENT_ERROR subs. Collapsing
     * then only sees a lone FULFILLMENT_ERROR sub without children, and pruning runs on whichever
     * root remains.
     */
    private static BaseExceptionMo trimException(BaseExceptionMo oldException) {
        BaseExceptionMo newException = promoteSubException(oldException);
        newException = trimOneLayerException(newException);
        newException = trimEmptySubException(newException);
        return newException;
    }

    /**
     * Replaces each FULFILLMENT_ERROR sub that has children with those children, appended at the
     * end. For example, [F{X,Y}, Z] becomes [Z, X, Y].
     */
    private static BaseExceptionMo promoteSubException(BaseExceptionMo oldException) {
        List<BaseExceptionMo> subBaseExceptionMos = oldException.getSubBaseExceptionMos();
        if (CollectionUtils.isNotEmpty(subBaseExceptionMos)) {
            List<BaseExceptionMo> promoted = Lists.newArrayList();
            Iterator<BaseExceptionMo> iter = subBaseExceptionMos.iterator();
            while (iter.hasNext()) {
                BaseExceptionMo subException = iter.next();
                if (StringUtils.equals(subException.getExceptionId(), ExceptionErrorCode.FULFILLMENT_ERROR)
                    && CollectionUtils.isNotEmpty(subException.getSubBaseExceptionMos())) {
                    promoted.addAll(subException.getSubBaseExceptionMos());
                    iter.remove();
                }
            }
            if (CollectionUtils.isNotEmpty(promoted)) {
                LOGGER.warn("promoted sub exception.");
                subBaseExceptionMos.addAll(promoted);
            }
        }
        return oldException;
    }

    /**
     * Drops FULFILLMENT_ERROR subs without children, but only when more than one sub exists, so a
     * lone sub is never removed.
     */
    private static BaseExceptionMo trimEmptySubException(BaseExceptionMo oldException) {
        if (Objects.nonNull(oldException.getSubBaseExceptionMos()) && oldException.getSubBaseExceptionMos().size() > 1) {
            Iterator<BaseExceptionMo> iter = oldException.getSubBaseExceptionMos().iterator();
            while (iter.hasNext()) {
                BaseExceptionMo subException = iter.next();
                if (StringUtils.equals(subException.getExceptionId(), ExceptionErrorCode.FULFILLMENT_ERROR)
                        && CollectionUtils.isEmpty(subException.getSubBaseExceptionMos())) {
                    LOGGER.warn("trim empty sub exception.");
                    iter.remove();
                }
            }
        }
        return oldException;
    }

    /**
     * When the only sub is a FULFILLMENT_ERROR, that sub becomes the root and the outer error is
     * discarded.
     */
    private static BaseExceptionMo trimOneLayerException(BaseExceptionMo oldException) {
        if (Objects.nonNull(oldException.getSubBaseExceptionMos()) && oldException.getSubBaseExceptionMos().size() == 1) {
            BaseExceptionMo subException = oldException.getSubBaseExceptionMos().get(0);
            if (StringUtils.equals(subException.getExceptionId(), ExceptionErrorCode.FULFILLMENT_ERROR)) {
                LOGGER.warn("replace only one sub exception. old:{}", JsonUtil.toJson(oldException));
                return subException;
            }
        }
        return oldException;
    }
}
