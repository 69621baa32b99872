/*
 * Converts request records between the RequestInfo domain object and the RequestInfoPo row, and
 * also builds two read views, SimpleRequestInfo and RequestInfoEx. Writing checks id, serviceID,
 * reqStartTime and reqUri through checkNotNull, then turns string ids into bytes and time strings
 * into longs through MOPOConverter and TimeConverterUtil. Reading reverses those steps without any
 * required-field checks. Only the RequestInfoEx path uses the lazily injected ServiceMessageCoder,
 * which unpacks the stored response and drafting bodies before they become JSON objects. The
 * RequestInfo and SimpleRequestInfo single-item methods return null for null input, and the list
 * methods skip null elements.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.po.RequestInfoExPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.RequestInfoPo;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceMessageCoder;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.dsoe.dsoemanagementservice.model.SimpleRequestInfo;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class RequestInfoConverter {
    /**
     * Labels for the "<label> is null" messages built in checkNotNull, one per required field.
     */
    private static final String REQUEST_REQ_URI = "request.reqUri";

    private static final String REQUEST_REQ_START_TIME = "request.reqStartTime";

    private static final String REQUEST_SERVICE_ID = "request.serviceID";

    private static final String REQUEST_ID = "request.id";

    /**
     * Resolved lazily and used only by the RequestInfoExPo overload of poToMo.
     */
    @Resource
    @Lazy
    private ServiceMessageCoder msgCoder;

    /**
     * Keeps input order and skips null elements. A null list fails at size() with
     * NullPointerException, unlike the list form of poToMo, which returns an empty list.
     */
    public List<RequestInfoPo> moToPo(List<RequestInfo> requestInfos) throws ServiceException {
        List<RequestInfoPo> requestInfoPoList = Lists.newArrayListWithCapacity(requestInfos.size());

        for (RequestInfo requestInfo : requestInfos) {
            if (Objects.nonNull(requestInfo)) {
                requestInfoPoList.add(moToPo(requestInfo));
            }
        }
        return requestInfoPoList;
    }

    public RequestInfoPo moToPo(RequestInfo requestInfo) throws ServiceException {
        if (Objects.isNull(requestInfo)) {
            return null;
        }
        RequestInfoPo requestInfoPo = new RequestInfoPo();
        // Required fields are checked in the order id, serviceID, reqStartTime and then, after
        // most columns are filled, reqUri, so the first missing one names the message, e.g.
        // "request.serviceID is null". parentID is not checked and goes through the nullable
        // variant of the byte conversion.
        requestInfoPo.setId(MOPOConverter.toByte(checkRequestId(requestInfo.getId())));
        requestInfoPo.setParentID(MOPOConverter.toByteNullable(requestInfo.getParentID()));
        requestInfoPo.setServiceID(MOPOConverter.toByte(checkServiceId(requestInfo.getServiceID())));
        requestInfoPo.setActionType(MOPOConverter.actionTypeToByte(requestInfo.getActionType()));
        requestInfoPo.setIntentProvisonState(MOPOConverter.provisionStateToByte(requestInfo.getIntentProvisonState()));
        // reqStartTime is null-checked before conversion, while reqFiniTime below is converted
        // without a check.
        requestInfoPo.setReqStartTime(TimeConverterUtil.timeStrToLong(checkStartTime(requestInfo.getReqStartTime()), "reqStartTime"));
        requestInfoPo.setReqTimeout(requestInfo.getReqTimeout());
        // All four yes/no flags (auto rollback, force rollback, recycle bin and finished) use
        // cvtIsFinishToByte, and poToMo reverses them with cvtIsFinishToStr.
        requestInfoPo.setAutoRollback(MOPOConverter.cvtIsFinishToByte(requestInfo.getIsAutoRollback()));
        requestInfoPo.setForceRollback(MOPOConverter.cvtIsFinishToByte(requestInfo.getIsForceRollback()));
        requestInfoPo.setVersionUpgradeMode(MOPOConverter.versionUpgradeModeToByte(requestInfo.getVersionUpgradeMode()));
        requestInfoPo.setDeleteToRecycleBin(MOPOConverter.cvtIsFinishToByte(requestInfo.getToRecycleBin()));
        requestInfoPo.setReqFiniTime(TimeConverterUtil.timeStrToLong(requestInfo.getReqFiniTime(), "reqFiniTime"));
        requestInfoPo.setReqComment(requestInfo.getReqComment());
        requestInfoPo.setReqUri(checkReqUri(requestInfo.getReqUri()));
        requestInfoPo.setFinished(MOPOConverter.cvtIsFinishToByte(requestInfo.getIsFinished()));
        requestInfoPo.setProgress(MOPOConverter.progressValueToByte(requestInfo.getProgress()));
        requestInfoPo.setProgressInfo(requestInfo.getProgressInfo());
        requestInfoPo.setResultHTTPCode(requestInfo.getResultHTTPCode());
        requestInfoPo.setErrorInfo(requestInfo.getErrorInfo());
        return requestInfoPo;
    }

    /**
     * Thin wrappers that pair each required field with its message label.
     */
    private String checkRequestId(String id) throws ServiceException {
        return checkNotNull(id, REQUEST_ID);
    }

    private String checkServiceId(String serviceID) throws ServiceException {
        return checkNotNull(serviceID, REQUEST_SERVICE_ID);
    }

    private String checkStartTime(String reqStartTime) throws ServiceException {
        return checkNotNull(reqStartTime, REQUEST_REQ_START_TIME);
    }

    private String checkReqUri(String reqUri) throws ServiceException {
        return checkNotNull(reqUri, REQUEST_REQ_URI);
    }

    public List<RequestInfo> poToMo(List<RequestInfoPo> requestInfoPos) throws ServiceException {
        // Null or empty input gives a new, empty, mutable list rather than null.
        if (CollectionUtils.isEmpty(requestInfoPos)) {
            return Lists.newArrayListWithCapacity(0);
        }

        List<RequestInfo> requestInfoPoList = Lists.newArrayListWithCapacity(requestInfoPos.size());

        for (RequestInfoPo requestInfoPo : requestInfoPos) {
            if (Objects.nonNull(requestInfoPo)) {
                requestInfoPoList.add(poToMo(requestInfoPo));
            }
        }
        return requestInfoPoList;
    }

    public RequestInfoEx poToMo(RequestInfoExPo requestInfoPo) throws ServiceException {
        // Unlike the other readers, this one does not screen the PO for null, so a null argument
        // fails at getId. Only the id and the two bodies are filled; each body is passed through
        // msgCoder.undoZipEncode and the result is converted with the nullable JSON conversion.
        RequestInfoEx requestInfo = new RequestInfoEx();
        requestInfo.setRequestId(MOPOConverter.toStr(requestInfoPo.getId()));
        requestInfo.setRspBody(MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(requestInfoPo.getRspBody())));
        requestInfo.setDraftingBody(MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(requestInfoPo.getDraftingBody())));
        return requestInfo;
    }

    public RequestInfo poToMo(RequestInfoPo requestInfoPo) throws ServiceException {
        if (Objects.isNull(requestInfoPo)) {
            return null;
        }
        RequestInfo requestInfo = new RequestInfo();
        // Inverse of moToPo: byte ids become strings again, long times become time strings, and
        // byte codes become their string forms. No required-field checks apply on this side.
        requestInfo.setId(MOPOConverter.toStr(requestInfoPo.getId()));
        requestInfo.setParentID(MOPOConverter.toStrNullable(requestInfoPo.getParentID()));
        requestInfo.setServiceID(MOPOConverter.toStr(requestInfoPo.getServiceID()));
        requestInfo.setActionType(MOPOConverter.actionTypeToStr(requestInfoPo.getActionType()));
        requestInfo.setIntentProvisonState(MOPOConverter.intentStateToStr(requestInfoPo.getIntentProvisonState()));
        requestInfo.setReqStartTime(TimeConverterUtil.timeLongToStr(requestInfoPo.getReqStartTime()));
        requestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(requestInfoPo.getReqFiniTime()));
        requestInfo.setReqTimeout(requestInfoPo.getReqTimeout());
        requestInfo.setIsAutoRollback(MOPOConverter.cvtIsFinishToStr(requestInfoPo.getAutoRollback()));
        requestInfo.setIsForceRollback(MOPOConverter.cvtIsFinishToStr(requestInfoPo.getForceRollback()));
        requestInfo.setToRecycleBin(MOPOConverter.cvtIsFinishToStr(requestInfoPo.getDeleteToRecycleBin()));
        requestInfo.setVersionUpgradeMode(MOPOConverter.versionUpgradeModeToStr(requestInfoPo.getVersionUpgradeMode()));
        requestInfo.setReqComment(requestInfoPo.getReqComment());
        requestInfo.setReqUri(requestInfoPo.getReqUri());
        requestInfo.setIsFinished(MOPOConverter.cvtIsFinishToStr(requestInfoPo.getFinished()));
        // Progress is read from the row with an int cast; on write it went through
        // progressValueToByte.
        requestInfo.setProgress((int) requestInfoPo.getProgress());
        requestInfo.setProgressInfo(requestInfoPo.getProgressInfo());
        requestInfo.setResultHTTPCode(requestInfoPo.getResultHTTPCode());
        requestInfo.setErrorInfo(requestInfoPo.getErrorInfo());
        return requestInfo;
    }

    public SimpleRequestInfo poToSimpleMo(RequestInfoPo requestInfoPo) throws ServiceException {
        if (Objects.isNull(requestInfoPo)) {
            return null;
        }
        // Same field mapping as poToMo(RequestInfoPo), except that the recycle-bin flag is not
        // copied.
        SimpleRequestInfo requestInfo = new SimpleRequestInfo();
        requestInfo.setId(MOPOConverter.toStr(requestInfoPo.getId()));
        requestInfo.setParentID(MOPOConverter.toStrNullable(requestInfoPo.getParentID()));
        requestInfo.setServiceID(MOPOConverter.toStr(requestInfoPo.getServiceID()));
        requestInfo.setActionType(MOPOConverter.actionTypeToStr(requestInfoPo.getActionType()));
        requestInfo.setIntentProvisonState(MOPOConverter.intentStateToStr(requestInfoPo.getIntentProvisonState()));
        requestInfo.setReqStartTime(TimeConverterUtil.timeLongToStr(requestInfoPo.getReqStartTime()));
        requestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(requestInfoPo.getReqFiniTime()));
        requestInfo.setReqTimeout(requestInfoPo.getReqTimeout());
        requestInfo.setIsAutoRollback(MOPOConverter.cvtIsFinishToStr(requestInfoPo.getAutoRollback()));
        requestInfo.setIsForceRollback(MOPOConverter.cvtIsFinishToStr(requestInfoPo.getForceRollback()));
        requestInfo.setVersionUpgradeMode(MOPOConverter.versionUpgradeModeToStr(requestInfoPo.getVersionUpgradeMode()));
        requestInfo.setReqComment(requestInfoPo.getReqComment());
        requestInfo.setReqUri(requestInfoPo.getReqUri());
        requestInfo.setIsFinished(MOPOConverter.cvtIsFinishToStr(requestInfoPo.getFinished()));
        requestInfo.setProgress((int) requestInfoPo.getProgress());
        requestInfo.setProgressInfo(requestInfoPo.getProgressInfo());
        requestInfo.setResultHTTPCode(requestInfoPo.getResultHTTPCode());
        requestInfo.setErrorInfo(requestInfoPo.getErrorInfo());
        return requestInfo;
    }

    /**
     * Formats a message such as "request.id is null", passes it with the value to
     * MOPOConverter.notNull, and returns the value so each check can wrap a getter inline, as the
     * helper in ModelConverter does.
     */
    private <T> T checkNotNull(T obj, String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }

}
