/*
 * Applies a patch JSON tree to a destination tree in place, guided by SchemaNode definitions
 * looked up per field through BusinessNodeTypeProcessor.findSchema. Keyed arrays are merged
 * element by element using keys from SchemaListUtil, and nested objects are merged recursively.
 * Explicit nulls remove fields, and any other patch value replaces the destination value. Array
 * elements whose patchOperation is op-delete are removed during the merge, and
 * delDeleteNodeInArray separately strips such flagged elements from an existing tree.
 * JsonCoverMerger reuses the protected helpers for its variant that keeps deletions as flags.
 */
package com.huawei.dsoe.dsoemanagementservice.jsonprocess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.dao.util.JsonNodeUtil;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.PkgNameVer;
import com.huawei.dsoe.util.SchemaListUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class JsonMerger {

    public void mergeJson(JsonNode destJson, JsonNode patchJson, SchemaNode parentSchemaNode, String packageName)
        throws ServiceException {

        // A missing patch leaves destJson untouched, and packageName is validated before any
        // schema lookup happens.
        if (JsonNodeUtil.isNodeNotExist(patchJson)) {
            return;
        }

        ServiceTypeParser.checkValid(packageName);

        // The package name is split into service type and version, which findSchema needs for
        // loading named data types.
        Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(packageName);

        Iterator<Map.Entry<String, JsonNode>> patchIter = patchJson.fields();
        while (patchIter.hasNext()) {
            Map.Entry<String, JsonNode> entry = patchIter.next();

            String patchFieldName = entry.getKey();
            JsonNode patchValue = entry.getValue();

            // The schema is looked up one segment below the current parent. It may be null for an
            // unknown field, and it is passed on as the parent for nested merges.
            SchemaNode curSchemaNode = BusinessNodeTypeProcessor.findSchema(parentSchemaNode,
                Collections.singletonList(patchFieldName), typeAndVer.getKey(), typeAndVer.getValue());

            JsonNode destValue = destJson.get(patchFieldName);

            // An explicit null in the patch removes the field from destJson instead of storing a
            // JSON null.
            if (patchValue.isNull()) {
                processNullValue((ObjectNode) destJson, patchFieldName, destValue, patchValue);
            } else if (destValue != null && isUniqueArrayDest(destValue, curSchemaNode) && isUniqueArray(patchValue,
                curSchemaNode)) {
                // Example: if the key field is id, dest [{id:1,v:a}] and patch [{id:1,v:b},{id:2}]
                // give [{id:1,v:b},{id:2}].
                increaseMergeArray(destValue, patchValue, curSchemaNode, packageName);
            } else if (destValue != null && destValue.isObject()) {
                mergeJson(destValue, patchValue, curSchemaNode, packageName);
            } else if ((destValue == null || destValue.isNull()) && isUniqueArray(patchValue, curSchemaNode)) {
                // With no destination array yet, the patch is merged into an empty array, which
                // drops delete-flagged elements. The field is set only if something remains, so a
                // patch holding only op-delete elements leaves the field absent.
                ArrayNode arrayNode = new ArrayNode(JsonUtil.getMapper().getNodeFactory());
                increaseMergeArray(arrayNode, patchValue, curSchemaNode, packageName);
                if (!arrayNode.isEmpty()) {
                    ((ObjectNode) destJson).set(patchFieldName, arrayNode);
                }
            } else {
                ((ObjectNode) destJson).set(patchFieldName, patchValue);
            }
        }
    }

    // 删除在数组中有删除标志的节点
    public void delDeleteNodeInArray(JsonNode deleteNodeJson, SchemaNode parentSchemaNode, String packageName)
        throws ServiceException {

        if (JsonNodeUtil.isNodeNotExist(deleteNodeJson)) {
            return;
        }

        ServiceTypeParser.checkValid(packageName);

        Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(packageName);

        Iterator<Map.Entry<String, JsonNode>> iterator = deleteNodeJson.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            String fieldName = entry.getKey();
            SchemaNode curSchemaNode = BusinessNodeTypeProcessor.findSchema(parentSchemaNode,
                Collections.singletonList(fieldName), typeAndVer.getKey(), typeAndVer.getValue());
            JsonNode fieldValue = entry.getValue();
            // Keyed arrays have flagged elements removed, and their remaining elements are
            // searched further; objects are searched recursively; scalars and arrays without keys
            // are left as they are.
            if (fieldValue != null && isUniqueArray(fieldValue, curSchemaNode)) {
                deleteNodeHasDelOperFlag(packageName, fieldValue, curSchemaNode);
            } else if (fieldValue != null && fieldValue.isObject()) {
                delDeleteNodeInArray(fieldValue, curSchemaNode, packageName);
            }
        }
    }

    /**
     * Removing through the element iterator keeps the walk consistent while flagged elements are
     * dropped. Surviving elements are searched for nested flagged arrays with the same schema.
     */
    private void deleteNodeHasDelOperFlag(String packageName, JsonNode deleteNodeJson, SchemaNode curSchemaNode)
        throws ServiceException {
        Iterator<JsonNode> elements = deleteNodeJson.elements();
        while (elements.hasNext()) {
            JsonNode nextNode = elements.next();
            if (isToDeleteNode(nextNode)) {
                elements.remove();
            } else {
                delDeleteNodeInArray(nextNode, curSchemaNode, packageName);
            }
        }
    }

    /**
     * Hook for explicit nulls: the field is removed only when it exists in destJson.
     */
    protected void processNullValue(ObjectNode destJson, String patchFieldName, JsonNode destValue,
        JsonNode patchValue) {
        if (destValue != null) {
            processNullValue(destJson, patchFieldName);
        }
    }

    private void processNullValue(ObjectNode destJson, String patchFieldName) {
        destJson.remove(patchFieldName);
    }

    /**
     * 判断是否是元素带有key的有效数组
     */
    protected boolean isUniqueArray(JsonNode list, SchemaNode schemaNode) {
        return SchemaListUtil.isUniqueList(list, schemaNode);
    }

    /**
     * An element is a delete marker only when its patchOperation field is the text op-delete. For
     * non-text nodes textValue gives null, which StringUtils.equals treats as unequal.
     */
    protected boolean isToDeleteNode(JsonNode patchArrayIndex) {
        JsonNode patchOperation = patchArrayIndex.get("patchOperation");
        return patchOperation != null && StringUtils.equals(patchOperation.textValue(), "op-delete");
    }

    /**
     * 判断要修改的原始节点是否为空或者有key的有效数组
     */
    protected boolean isUniqueArrayDest(JsonNode list, SchemaNode schemaNode) {
        // An empty destination array is accepted alongside a keyed array, so a keyed patch can
        // still merge element by element into [].
        return isEmptyArrayNode(list) || isUniqueArray(list, schemaNode);
    }

    private boolean isEmptyArrayNode(JsonNode node) {
        // Null-aware check: false for a missing node, a non-array, or an array with elements.
        return Objects.nonNull(node) && node.isArray() && node.isEmpty();
    }

    /**
     * 增量方式merge有key的数组
     *
     * @param destValue
     *            原始数据
     * @param patchValue
     *            增量变更数据
     * @param schemaNode
     *            数组元素schema
     */
    private void increaseMergeArray(JsonNode destValue, JsonNode patchValue, SchemaNode schemaNode, String packageName)
        throws ServiceException {

        // Each patch element is matched against destination elements by key list, and the first
        // match wins.
        for (int i = 0; i < patchValue.size(); i++) {
            JsonNode patchArrayIndex = patchValue.get(i);
            List<Object> patchArrayIndexId = SchemaListUtil.getListItemKey(patchArrayIndex, schemaNode);
            boolean isToDelete = isToDeleteNode(patchArrayIndex);

            boolean isFindIinDestValue = false;
            for (int j = 0; j < destValue.size(); j++) {
                JsonNode destArrayJ = destValue.get(j);
                List<Object> destArrayJId = SchemaListUtil.getListItemKey(destArrayJ, schemaNode);
                if (Objects.equals(patchArrayIndexId, destArrayJId)) {
                    // Removing at j and breaking at once keeps the index loop from skipping the
                    // element that shifts into position j.
                    if (isToDelete) {
                        ((ArrayNode) destValue).remove(j);
                    } else {
                        // A matched element without the flag is merged field by field, recursing
                        // with the element schema.
                        mergeJson(destArrayJ, patchArrayIndex, schemaNode, packageName);
                    }
                    isFindIinDestValue = true;
                    break;
                }
            }

            // New elements are appended unless flagged op-delete, so deleting a key absent from
            // destValue changes nothing.
            if (!isFindIinDestValue && !isToDelete) {
                ((ArrayNode) destValue).add(patchArrayIndex);
            }
        }
    }

}
