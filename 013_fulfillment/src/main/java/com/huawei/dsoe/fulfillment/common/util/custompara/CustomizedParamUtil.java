/*
 * Copies request data from a Message's TaskInfo into a parameter map under the keys dryRunAction,
 * dryRunRollback, customizedParam, headers and requestType. isDryRunRollback decides the
 * dryRunRollback flag here and is also public, so callers can use it on its own.
 */
package com.huawei.dsoe.fulfillment.common.util.custompara;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Maps;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.RequestData;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CustomizedParamUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomizedParamUtil.class);

    private static final String DRY_RUN_ACTION = "dryRunAction";

    private CustomizedParamUtil() {
    }

    /**
     * With no TaskInfo the map is left untouched. Once TaskInfo exists, customizedParam and
     * headers are always put, with an empty map as fallback, while dryRunAction and requestType
     * are put only when they are set.
     */
    public static void appendCustomizedParam(Map<String, Object> paras, Message message) {
        TaskInfo taskInfo = message.getTaskInfo();
        if (Objects.isNull(taskInfo)) {
            LOGGER.error("null taskInfo found, null customizedParam.");
            return;
        }
        if (taskInfo.getDryRunAction() != null) {
            paras.put(DRY_RUN_ACTION, taskInfo.getDryRunAction().name());
            // for dryrun rollback, set a flag
            if (isDryRunRollback(message)) {
                paras.put("dryRunRollback", Boolean.TRUE.toString());
            }
        }
        JsonNode customizedParamNode = taskInfo.getCustomizedParam();
        if (!JsonUtil.isNull(customizedParamNode)) {
            // Jackson's convertValue to Object.class turns the JSON tree into plain maps, lists
            // and scalars for template use.
            paras.put("customizedParam",
                JsonUtil.getMapperWithNull().convertValue(customizedParamNode, Object.class));
        } else {
            paras.put("customizedParam", Maps.newHashMap());
        }

        paras.put("headers",
            Objects.nonNull(taskInfo.getReqHeader()) ? taskInfo.getReqHeader() : Maps.newHashMap());
        if (message.getJobType() != null) {
            // Locale.ROOT keeps the lowercasing independent of the default locale, e.g. ROLLBACK
            // gives "rollback".
            paras.put("requestType", StringUtils.lowerCase(message.getJobType().name(), Locale.ROOT));
        }
    }

    /**
     * True only when the task's dry-run action is DRYRUN and the job type is ROLLBACK. Missing
     * TaskInfo or action maps to null and gives false. The null check before Optional.of is needed
     * because Optional.of throws on null.
     */
    public static boolean isDryRunRollback(Message message) {
        if (Objects.isNull(message)) {
            LOGGER.error("null taskInfo found, null customizedParam.");
            return false;
        }
        DryRunAction dryRunAction = Optional.of(message).map(RequestData::getTaskInfo).map(TaskInfo::getDryRunAction)
                .orElse(null);
        return DryRunAction.DRYRUN.equals(dryRunAction) && TaskJobType.ROLLBACK.equals(message.getJobType());
    }
}
