/*
 * Null-tolerant checks on a schema path entry decide how decomposition treats a field: whether it
 * is indexed, resource-mapped, serialized as a vertex, or dropped for an unrecognised index type.
 * Every check returns false for a null entry except isIndexTypeInvalid, which treats null as
 * invalid without logging.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonPathInfoUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonPathInfoUtil.class);

    private JsonPathInfoUtil() {
    }

    /**
     * 判断是否索引
     * @param jsonPathInfo jsonPathInfo MO
     * @return true=索引, false=非索引
     */
    public static boolean isIndexed(JsonPathInfo jsonPathInfo) {
        // Any code other than NOTINDEXED passes, including codes isIndexTypeInvalid rejects, so a
        // field that passes here can still yield no index.
        return Objects.nonNull(jsonPathInfo) && IsIndexed.NOTINDEXED.getValue() != jsonPathInfo.getJudgeIsIndexed();
    }

    /**
     * 资源是否映射
     * @param jsonPathInfo 模型拓扑中jsonPath对应的实体Mo
     * @return true=资源映射, 非true=非资源映射
     */
    public static boolean isResourceMapping(JsonPathInfo jsonPathInfo) {
        return Objects.nonNull(jsonPathInfo) && StringUtils.isNotEmpty(jsonPathInfo.getResourceType());
    }

    /**
     * 获取模型字段是否需要序列化存储
     * @param jsonPathInfo 模型拓扑中jsonPath对应的实体MO
     * @return true=序列化, false=不需要
     */
    public static boolean isNeedSerialized(JsonPathInfo jsonPathInfo) {
        // The same compressed flag drives both vertex creation and the flag that decomposition
        // passes to descendants.
        return Objects.nonNull(jsonPathInfo) && jsonPathInfo.isCompressed();
    }

    /**
     * if index type is invalid
     *
     * @param jsonPathInfo json path info
     * @return true if invalid
     */
    public static boolean isIndexTypeInvalid(JsonPathInfo jsonPathInfo) {
        if (jsonPathInfo == null) {
            return true;
        }
        // Only INDEXINT, INDEXUUID, INDEXSTR, INDEXSTR_64 and INDEXSTR_255 are accepted; any other
        // code falls through to the error log with its path and raw value.
        byte indexTypeValue = jsonPathInfo.getJudgeIsIndexed();
        if (IsIndexed.INDEXINT.getValue() == indexTypeValue) {
            return false;
        }
        if (IsIndexed.INDEXUUID.getValue() == indexTypeValue) {
            return false;
        }
        if (IsIndexed.INDEXSTR.getValue() == indexTypeValue) {
            return false;
        }
        if (IsIndexed.INDEXSTR_64.getValue() == indexTypeValue) {
            return false;
        }
        if (IsIndexed.INDEXSTR_255.getValue() == indexTypeValue) {
            return false;
        }
        LOGGER.error("{} has invalid index type:{}.", jsonPathInfo.getJsonPath(), indexTypeValue);
        return true;
    }
}
