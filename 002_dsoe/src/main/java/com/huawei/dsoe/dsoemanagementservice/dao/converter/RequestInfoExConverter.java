/*
 * Converts request models to and from the RequestInfoExPo row. The moToPo overloads each build a
 * new row: ids are null-checked and turned into bytes through MOPOConverter.toByte, JSON fields
 * are serialised to bytes and then passed through msgCoder.zipEncode, and member requests become a
 * JSON string. poToMo goes the other way: it reverses the encoding on the request body, header and
 * customized parameter and writes them into a RequestInfo that the caller supplies. Both
 * directions depend on the injected msgCoder.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.po.RequestInfoExPo;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceMessageCoder;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * RequestInfoExMO/RequestInfoMO, PO转换处理类
 *
 */
@Component
@Lazy
public class RequestInfoExConverter {

    /**
     * Label used in the null-check message, so a missing id is reported as "request.id is null".
     */
    private static final String REQUEST_ID = "request.id";

    private static final String REQUEST_INFO = "requestInfo";

    @Resource
    @Lazy
    private ServiceMessageCoder msgCoder;

    /**
     * 转换RequestInfoMO实体列表为RequestInfoExPo实体列表
     *
     * @param requestInfos RequestInfo列表
     * @return RequestInfoExPo列表
     * @throws ServiceException 异常
     */
    public List<RequestInfoExPo> moToPo(List<RequestInfo> requestInfos) throws ServiceException {
        // The list itself must be non-null. The single-item overload returns null for a null
        // element, so such elements are dropped and the result can be shorter than the input.
        List<RequestInfoExPo> requestInfoExPoList = Lists.newArrayListWithCapacity(requestInfos.size());
        for (RequestInfo requestInfo : requestInfos) {
            RequestInfoExPo requestInfoExPo = moToPo(requestInfo);
            if (Objects.nonNull(requestInfoExPo)) {
                requestInfoExPoList.add(requestInfoExPo);
            }
        }
        return requestInfoExPoList;
    }

    /**
     * 转换RequestInfoMO实体为RequestInfoExPo实体
     *
     * @param requestInfo RequestInfo对象
     * @return RequestInfoExPo对象
     * @throws ServiceException 异常
     */
    public RequestInfoExPo moToPo(RequestInfo requestInfo) throws ServiceException {
        if (Objects.isNull(requestInfo)) {
            return null;
        }
        RequestInfoExPo requestInfoExPo = new RequestInfoExPo();
        // The id is mandatory: checkRequestId runs before any body is encoded, so a null id stops
        // the conversion at this step.
        requestInfoExPo.setId(MOPOConverter.toByte(checkRequestId(requestInfo.getId())));
        // Each JSON field is turned into bytes first and only then encoded; a null JsonNode
        // reaches zipEncode as null.
        requestInfoExPo.setReqBody(msgCoder.zipEncode(jsonToFieldData(requestInfo.getReqBody())));
        requestInfoExPo.setCustomizedParam(msgCoder.zipEncode(jsonToFieldData(requestInfo.getCustomizedParam())));
        requestInfoExPo.setChangedMemberService(MOPOConverter.jsonStrNullable(requestInfo.getChangedMemberService()));
        requestInfoExPo.setReqHeader(msgCoder.zipEncode(jsonToFieldData(requestInfo.getReqHeader())));
        // Member requests are written as a JSON array string only when the list has entries; for a
        // null or empty list the column is left unset.
        if (CollectionUtils.isNotEmpty(requestInfo.getMemberRequests())) {
            requestInfoExPo.setMemberRequests(JsonUtil.toJson(requestInfo.getMemberRequests()));
        }
        return requestInfoExPo;
    }

    /**
     * 转换RequestInfoExMO实体为RequestInfoExPo实体
     *
     * @param requestInfo RequestInfo对象
     * @return RequestInfoExPo对象
     * @throws ServiceException 异常
     */
    public RequestInfoExPo moToPo(RequestInfoEx requestInfo) throws ServiceException {
        // Unlike the RequestInfo overload, this one has no null guard on its argument. It fills
        // only the id, response body, drafting body and changed-member columns.
        RequestInfoExPo requestInfoExPo = new RequestInfoExPo();
        requestInfoExPo.setId(MOPOConverter.toByte(checkRequestId(requestInfo.getRequestId())));
        requestInfoExPo.setRspBody(msgCoder.zipEncode(jsonToFieldData(requestInfo.getRspBody())));
        requestInfoExPo.setDraftingBody(msgCoder.zipEncode(jsonToFieldData(requestInfo.getDraftingBody())));
        requestInfoExPo.setChangedMemberService(MOPOConverter.jsonStrNullable(requestInfo.getChangedMemberService()));
        return requestInfoExPo;
    }

    private String checkRequestId(final String id) throws ServiceException {
        return checkNotNull(id, REQUEST_ID);
    }

    /**
     * Returns null instead of serialising when the node is absent, so an optional field is passed
     * on as null.
     */
    private byte[] jsonToFieldData(final JsonNode reqBody) throws ServiceException {
        if (Objects.isNull(reqBody)) {
            return null;
        }
        return JsonUtil.jsonNodeToByte(reqBody);
    }

    /**
     * 转换RequestInfoExPo实体为RequestInfo实体
     *
     * @param requestInfoExPo RequestInfoExPo对象
     * @param requestInfo RequestInfo对象
     * @return RequestInfo对象
     * @throws ServiceException 异常
     */
    // CHECKSTYLE:OFF
    public RequestInfo poToMo(RequestInfoExPo requestInfoExPo, final RequestInfo requestInfo) throws ServiceException {
        // CHECKSTYLE:ON
        checkNotNull(requestInfo, REQUEST_INFO);
        // Decoding mirrors moToPo: undoZipEncode runs first, then the bytes are parsed with the
        // Nullable JSON conversion, because moToPo may have stored null for an absent node.
        // requestInfoExPo itself is not null-checked, and the caller's requestInfo is filled in
        // place and returned.
        requestInfo.setReqBody(MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(requestInfoExPo.getReqBody())));
        requestInfo.setReqHeader(MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(requestInfoExPo.getReqHeader())));
        requestInfo.setCustomizedParam(MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(requestInfoExPo.getCustomizedParam())));
        // A null or empty column leaves the caller's existing memberRequests value as it was
        // instead of clearing it.
        if (StringUtils.isNotEmpty(requestInfoExPo.getMemberRequests())) {
            requestInfo.setMemberRequests(JsonUtil.fromJsonList(requestInfoExPo.getMemberRequests(), String.class));
        }
        return requestInfo;
    }

    private <T> T checkNotNull(final T obj, final String id) throws ServiceException {
        // For example, the id "request.id" gives the message "request.id is null". obj is returned
        // unchanged, so a caller can check a value and use it in the same expression.
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }
}
