/*
 * Merges a patch JSON tree into a destination tree in place, guided by a schema that is resolved
 * field by field. Scalars replace the destination value, objects merge recursively, and arrays
 * that the schema marks as unique lists merge item by item, matched by each item's list key. A
 * patch item flagged "op-delete" removes the matching destination item instead. Patch values that
 * are null, fields the schema does not define, and "id" fields are never applied.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.jsonprocess.BusinessNodeTypeProcessor;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.dsoe.util.SchemaListUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 用于将实例数据合并在管控面的服务实例数据中
 *
 */
public final class ImplInfoMerger {
    /**
     * Fields with this name, in any letter case, are never copied from the patch.
     */
    private static final String ID = "id";

    private ImplInfoMerger() {
    }

    /**
     * merge json
     *
     * @param destJson         destJson
     * @param patchJson        patchJson
     * @param parentSchemaNode parentSchemaNode
     * @param packageName      packageName
     * @throws ServiceException 服务异常
     */
    public static void mergeJson(JsonNode destJson, JsonNode patchJson, SchemaNode parentSchemaNode,
                                 String packageName) throws ServiceException {
        Iterator<Map.Entry<String, JsonNode>> patchIter = patchJson.fields();

        while (patchIter.hasNext()) {
            Map.Entry<String, JsonNode> entry = patchIter.next();
            String patchFieldName = entry.getKey();
            if (ID.equalsIgnoreCase(patchFieldName)) {
                continue;
            }
            JsonNode patchValue = entry.getValue();
            // 校验包名，不合法时抛异常
            ServiceTypeParser.checkValid(packageName);
            Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(packageName);

            // The child schema is looked up before the undefined check; when the parent schema is
            // null, isUndefined returns false and the field is still merged, using whatever schema
            // the lookup returned.
            SchemaNode curSchemaNode = BusinessNodeTypeProcessor.findSchema(parentSchemaNode,
                    Collections.singletonList(patchFieldName), typeAndVer.getKey(),
                    typeAndVer.getValue());
            if (isUndefined(parentSchemaNode, patchFieldName)) {
                continue;
            }
            JsonNode destValue = destJson.get(patchFieldName);
            // A null patch value leaves the destination as it is, so a patch cannot clear a field
            // by sending null.
            if (patchValue.isNull()) {
                continue;
            }
            // An empty destination array also takes the keyed path, but that path only updates or
            // removes matching items, so nothing is added to it.
            if (destValue != null && isUniqueArrayDest(destValue, curSchemaNode)) {
                increaseMergeArray(destValue, patchValue, curSchemaNode, packageName);
                continue;
            }
            if (destValue != null && destValue.isObject()) {
                mergeJson(destValue, patchValue, curSchemaNode, packageName);
                continue;
            }
            // Any other case overwrites the destination value with the patch value itself,
            // replacing an array or scalar wholesale. A destination that is not an object node is
            // left unchanged.
            if (destJson instanceof ObjectNode) {
                ((ObjectNode) destJson).set(patchFieldName, patchValue);
            }

        }
    }

    private static boolean isUniqueArrayDest(JsonNode list, SchemaNode schemaNode) {
        return isEmptyArrayNode(list) || SchemaListUtil.isUniqueList(list, schemaNode);
    }

    private static boolean isEmptyArrayNode(JsonNode node) {
        return Objects.nonNull(node) && node.isArray() && node.isEmpty();
    }

    /**
     * For each patch item, the list key is computed from the schema and the first destination item
     * with an equal key is merged recursively, or removed if the item is flagged for deletion.
     * Patch items that match no destination item are not appended.
     */
    private static void increaseMergeArray(JsonNode destValue, JsonNode patchValue, SchemaNode schemaNode,
                                           String packageName) throws ServiceException {
        if (isNodeInvalid(patchValue)) {
            return;
        }
        for (int i = 0; i < patchValue.size(); i++) {
            JsonNode patchArray = patchValue.get(i);
            if (JsonUtil.isNull(patchArray)) {
                continue;
            }
            List<Object> patchArrayIId = SchemaListUtil.getListItemKey(patchArray, schemaNode);
            // A patch item whose key is empty or is the single string "null" ends the loop over
            // the whole patch array, not just that item.
            if (SchemaListUtil.isEmpty(patchArrayIId) || Collections.singletonList("null").equals(patchArrayIId)) {
                return;
            }
            boolean isToDelete = isToDelete(patchArray);
            for (int j = 0; j < destValue.size(); j++) {
                JsonNode destArrayJ = destValue.get(j);
                List<Object> destArrayJId = SchemaListUtil.getListItemKey(destArrayJ, schemaNode);
                if (Objects.equals(patchArrayIId, destArrayJId)) {
                    // Removing shifts later items down, but the loop stops at the first match, so
                    // indices are not read again after the removal.
                    if (isToDelete) {
                        ((ArrayNode) destValue).remove(j);
                    } else {
                        mergeJson(destArrayJ, patchArray, schemaNode, packageName);
                    }
                    break;
                }
            }
        }
    }

    private static boolean isNodeInvalid(JsonNode patchValue) {
        return JsonUtil.isNull(patchValue) || !patchValue.isArray();
    }

    /**
     * An item counts as a delete only when its "patchOperation" text equals "op-delete" exactly,
     * with case respected.
     */
    private static boolean isToDelete(JsonNode patchArrayIndex) {
        boolean isToDelete = false;
        JsonNode patchOperation = patchArrayIndex.get("patchOperation");
        if (patchOperation != null && StringUtils.equals(patchOperation.asText(), "op-delete")) {
            isToDelete = true;
        }
        return isToDelete;
    }

    /**
     * True only when the schema and its property map both exist and the map lacks the attribute; a
     * missing schema or property map counts as defined.
     */
    private static boolean isUndefined(SchemaNode schema, String attr) {
        return Optional.ofNullable(schema)
                .map(SchemaNode::getProperties)
                .map(props -> !props.containsKey(attr))
                .orElse(false);
    }
}
