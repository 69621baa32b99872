/*
 * Static helpers that each add one named entry to a FreeMarker parameter map, taken from a task
 * node, task info or job type. Most of them skip the key when the source value is absent.
 * customizedParam and headers always get a value, an empty map if missing, so templates can read
 * those two without existence checks.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Maps;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Locale;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

public final class FreeMarkerParasSetter {

    private FreeMarkerParasSetter() {
    }

    public static void addCustomizedParam(Map<String, Object> paras, @NotNull TaskInfo taskInfo) {
        JsonNode customizedParamNode = taskInfo.getCustomizedParam();
        // The JSON node is converted to plain Java maps, lists and scalars by a mapper that keeps
        // null fields. When JsonUtil.isNull reports the node as null, an empty map is stored
        // instead.
        paras.put("customizedParam",
            JsonUtil.isNull(customizedParamNode) ? Maps.newHashMap()
                : JsonUtil.getMapperWithNull().convertValue(customizedParamNode, Object.class));
    }

    public static void addRequestHeaders(Map<String, Object> paras, @NotNull TaskInfo taskInfo) {
        paras.put("headers", taskInfo.getReqHeader() != null ? taskInfo.getReqHeader() : Maps.newHashMap());
    }

    public static void addDryRunAction(Map<String, Object> paras, @NotNull TaskInfo taskInfo, TaskJobType jobType) {
        DryRunAction dryRunAction = taskInfo.getDryRunAction();
        if (dryRunAction != null) {
            paras.put("dryRunAction", dryRunAction.name());
            // dryRunRollback is set, as the string "true", only for DRYRUN during a ROLLBACK job;
            // other dry-run actions add only dryRunAction.
            if (DryRunAction.DRYRUN.equals(dryRunAction) && TaskJobType.ROLLBACK.equals(jobType)) {
                paras.put("dryRunRollback", Boolean.TRUE.toString());
            }
        }

    }

    public static void addDsoeExtendContext(Map<String, Object> paras, @NotNull TaskInfo taskInfo) {
        DsoeExtendContext dsoeExtendContext = taskInfo.getDsoeExtendContext();
        if (dsoeExtendContext != null) {
            paras.put("dsoeExtendContext", dsoeExtendContext);
        }
    }

    public static void addKeyIds(Map<String, Object> paras, @NotNull TaskInfo taskInfo) {
        Map<String, String> keyIdsMap = getKeyIds(taskInfo);
        // A null or empty key-id map adds no keyIds entry at all.
        if (keyIdsMap != null && !keyIdsMap.isEmpty()) {
            paras.put("keyIds", keyIdsMap);
        }
    }

    private static Map<String, String> getKeyIds(TaskInfo taskInfo) {
        Map<String, String> keyIds = null;
        ImplInfo currImplInfo = taskInfo.getCurrImplInfo();
        ImplInfo preImplInfo = taskInfo.getPrevImplInfo();
        ServiceImplExt fulfillmentJsonNode = null;

        // The current implementation info wins. The previous one is used only when the current
        // info or its fulfillment part is absent, and the result is null when neither has one.
        if (currImplInfo != null && currImplInfo.getFulfillmentImpl() != null) {
            fulfillmentJsonNode = currImplInfo.getFulfillmentImpl();
        }
        else if (preImplInfo != null && preImplInfo.getFulfillmentImpl() != null) {
            fulfillmentJsonNode = preImplInfo.getFulfillmentImpl();
        }

        if (fulfillmentJsonNode != null) {
            keyIds = fulfillmentJsonNode.getKeyIds();
        }
        return keyIds;
    }

    public static void addTaskBelongGroup(Map<String, Object> paras, @NotNull TaskNode taskNode) {
        // requestGroup is added only when the node belongs to a group, and is wrapped the same way
        // as requestData.
        if (taskNode.getGroup() != null) {
            paras.put("requestGroup", TemplateCommonUtil.wrap(taskNode.getGroup()));
        }
    }

    public static void addRequestType(Map<String, Object> paras, TaskJobType jobType) {
        if (jobType != null) {
            // Lower-casing with the root locale gives the same value under any default locale; for
            // example, ROLLBACK becomes "rollback".
            paras.put("requestType", StringUtils.lowerCase(jobType.name(), Locale.ROOT));
        }
    }
}
