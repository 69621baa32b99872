/*
 * Converts between the ImplBasic model and the ImplBasicPo row in both directions. Writing checks
 * the required ids and encodes them as bytes. The drafting impl, fulfillment impl and work plan
 * are serialized to JSON and compressed with ServiceMessageCoder, and reading decompresses and
 * parses them back. Before storage each drafting node's packageName is cut down to its service
 * type part. The update path fills only the id and the drafting impl, while the full path fills
 * every column and fixes the node save mode to TOTAL.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.NodeSaveModeEnum;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypePart;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplBasic;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ImplBasicPo;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.util.ServiceMessageCoder;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ServiceImpl的转换类
 */
@Component
@Lazy
public class ImplBasicConverter {

    /**
     * Used only as the name in a null-check message, giving text such as "impl.serviceID is null".
     */
    private static final String IMPL_SERVICE_ID = "impl.serviceID";

    private static final String IMPL_ID = "impl.id";

    /**
     * Compresses blobs on write and decompresses them on read, so each stored blob goes through it
     * in both directions.
     */
    @Resource
    @Lazy
    private ServiceMessageCoder msgCoder;

    /**
     * Builds a partial row with only the id and the drafting impl; returns null when there is no
     * drafting impl, and a null id fails the notNull check.
     */
    public ImplBasicPo moToUpdatePo(final ImplInfo implInfo) throws ServiceException {
        final ServiceImplementation draftingImpl = implInfo.getDraftingImpl();
        if (null == draftingImpl) {
            return null;
        }
        ImplBasicPo implInfoPo = new ImplBasicPo();
        implInfoPo.setId(MOPOConverter.toByte(checkImplId(implInfo.getId())));
        JsonNode draftingImplNode = JsonObjectConverter.objToJsonNode(implInfo.getDraftingImpl());
        // Rewrites node package names in place before encoding, so the stored drafting impl holds
        // only service types.
        removePackageVersion(draftingImplNode);
        implInfoPo.setDraftingImpl(msgCoder.zipEncode(JsonUtil.jsonNodeToByte(draftingImplNode)));
        return implInfoPo;
    }

    /**
     * Rows for infos without a drafting impl are dropped, so the result can be shorter than the
     * input.
     */
    public List<ImplBasicPo> moToUpdatePo(final List<ImplInfo> implInfos) throws ServiceException {
        List<ImplBasicPo> implBasicPoList = Lists.newArrayListWithCapacity(implInfos.size());
        for (final ImplInfo implInfo : implInfos) {
            ImplBasicPo implBasicPo = moToUpdatePo(implInfo);
            if (Objects.nonNull(implBasicPo)) {
                implBasicPoList.add(implBasicPo);
            }
        }
        return implBasicPoList;
    }

    /**
     * Null entries are skipped rather than converted, so the result may hold fewer rows than the
     * input.
     */
    public List<ImplBasicPo> moToPo(final List<ImplBasic> implInfos) throws ServiceException {
        List<ImplBasicPo> implInfoPoList = Lists.newArrayListWithCapacity(implInfos.size());
        for (final ImplBasic implBasic : implInfos) {
            if (Objects.nonNull(implBasic)) {
                implInfoPoList.add(moToPo(implBasic));
            }
        }
        return implInfoPoList;
    }

    /**
     * ImplBasic转ImplBasicPo
     *
     * @param implBasic ImplBasic
     * @return ImplBasicPo
     * @throws ServiceException 转换异常
     */
    public ImplBasicPo moToPo(final ImplBasic implBasic) throws ServiceException {
        ImplBasicPo implInfoPo = new ImplBasicPo();
        implInfoPo.setId(MOPOConverter.toByte(checkImplId(implBasic.getId())));
        implInfoPo.setServiceId(MOPOConverter.toByte(checkServiceId(implBasic.getServiceID())));
        // rootServiceID is required like the impl and service ids; a null value fails with
        // "rootServiceID is null".
        implInfoPo.setRootServiceID(MOPOConverter.toByte(checkNotNull(implBasic.getRootServiceID(), "rootServiceID")));
        JsonNode draftingImplNode = JsonObjectConverter.objToJsonNode(implBasic.getDraftingImpl());
        removePackageVersion(draftingImplNode);
        implInfoPo.setDraftingImpl(msgCoder.zipEncode(JsonUtil.jsonNodeToByte(draftingImplNode)));
        // The fulfillment impl is stored as is; unlike the drafting impl its node package names
        // are not rewritten.
        implInfoPo.setFulfillmentImpl(
                msgCoder.zipEncode(JsonUtil.jsonNodeToByte(JsonObjectConverter.objToJsonNode(implBasic.getFulfillmentImpl()))));
        implInfoPo.setWorkPlan(msgCoder.zipEncode(JsonUtil.jsonNodeToByte(getWorkPlan(implBasic))));
        // Every row written through this path is marked TOTAL, whatever save mode the model
        // carried.
        implInfoPo.setNodeSaveMode(NodeSaveModeEnum.TOTAL.getValue());
        implInfoPo.setIncImplID(implBasic.getIncImplID());
        // packageVersion is stored as a JSON string only when present; otherwise the column is
        // left unset.
        if (null != implBasic.getPackageVersion()) {
            implInfoPo.setPackageVersion(JsonUtil.toJson(implBasic.getPackageVersion()));
        }
        return implInfoPo;
    }

    /**
     * For each child under "nodes", replaces packageName with the SERVICE_TYPE part parsed from
     * it; each child needs a packageName text field and must be an ObjectNode so it can be changed
     * in place.
     */
    private void removePackageVersion(final JsonNode draftingImplNode) {
        // A null tree, or a missing or null "nodes" entry, leaves the JSON unchanged.
        if (null == draftingImplNode || JsonNodeUtil.isNodeNull(draftingImplNode.get(("nodes")))) {
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> iterator = draftingImplNode.get(("nodes")).fields();
        while (iterator.hasNext()) {
            JsonNode curJsonNode = iterator.next().getValue();
            String packageName = curJsonNode.get("packageName").textValue();
            Map<ServiceTypePart, String> serviceTypePartMap = ServiceTypeParser.parsePackageName(packageName);
            ((ObjectNode) curJsonNode).put("packageName", serviceTypePartMap.get(ServiceTypePart.SERVICE_TYPE));
        }
    }

    private JsonNode getWorkPlan(final ImplBasic implBasic) throws ServiceException {
        return JsonObjectConverter.objToJsonNode(implBasic.getWorkPlan());
    }

    private String checkImplId(final String id) throws ServiceException {
        return checkNotNull(id, IMPL_ID);
    }

    private String checkServiceId(final String serviceID) throws ServiceException {
        return checkNotNull(serviceID, IMPL_SERVICE_ID);
    }

    /**
     * Null or empty input gives an empty list, and null rows are skipped.
     */
    public List<ImplBasic> poToMo(final List<ImplBasicPo> implInfoPos) throws ServiceException {
        List<ImplBasic> implInfoList = Lists.newArrayListWithCapacity(null == implInfoPos ? 0 : implInfoPos.size());
        if (CollectionUtils.isEmpty(implInfoPos)) {
            return implInfoList;
        }

        for (final ImplBasicPo implInfoPo : implInfoPos) {
            if (Objects.nonNull(implInfoPo)) {
                implInfoList.add(poToMo(implInfoPo));
            }
        }
        return implInfoList;
    }

    /**
     * ImplBasicPo转ImplBasic
     * @param implInfoPo ImplBasicPo
     * @return ImplBasic
     * @throws ServiceException 转换异常
     */
    public ImplBasic poToMo(final ImplBasicPo implInfoPo) throws ServiceException {
        ImplBasic implBasic = new ImplBasic();
        implBasic.setId(MOPOConverter.toStr(implInfoPo.getId()));
        implBasic.setServiceID(MOPOConverter.toStr(implInfoPo.getServiceId()));
        implBasic.setRootServiceID(MOPOConverter.toStr(implInfoPo.getRootServiceID()));
        // The stored save mode value is mapped back to its enum, so rows not written by moToPo
        // keep the mode they were saved with.
        implBasic.setNodeSaveMode(NodeSaveModeEnum.fromValue(implInfoPo.getNodeSaveMode()));
        implBasic.setIncImplID(implInfoPo.getIncImplID());
        if (null != implInfoPo.getPackageVersion()) {
            implBasic.setPackageVersion(JsonUtil.fromJson(implInfoPo.getPackageVersion(), new TypeReference<Map<String, String>>() {
            }));
        }
        // Each blob is decompressed and then parsed with the nullable parser before being turned
        // into the impl model.
        JsonNode draftNode = MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(implInfoPo.getDraftingImpl()));
        implBasic.setDraftingImpl(JsonObjectConverter.jsonNodeToImpl(draftNode));
        JsonNode fulfillNode = MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(implInfoPo.getFulfillmentImpl()));
        implBasic.setFulfillmentImpl(JsonObjectConverter.jsonNodeToImplExt(fulfillNode));
        JsonNode workPlanJsonNode = MOPOConverter.toJsonObjectNullable(msgCoder.undoZipEncode(implInfoPo.getWorkPlan()));
        // The work plan is bound to WorkPlan using the mapper that keeps null values.
        implBasic.setWorkPlan(JsonUtil.getMapperWithNull().convertValue(workPlanJsonNode,
                WorkPlan.class));
        return implBasic;
    }

    /**
     * Builds the message before checking, for example "impl.id is null", and returns the value
     * itself so a check can wrap a getter inline.
     */
    private <T> T checkNotNull(final T obj, final String id) throws ServiceException {
        String tip = MessageFormat.format("{0} is null", id);
        MOPOConverter.notNull(obj, tip);
        return obj;
    }

}
