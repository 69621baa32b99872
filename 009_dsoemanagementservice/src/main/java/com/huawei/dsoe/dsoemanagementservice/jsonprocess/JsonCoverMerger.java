/*
 * Merges a patch JSON tree into a destination tree in place, the same way as JsonMerger, but keeps
 * deletions as flags instead of applying them. Each patch field's schema comes from
 * BusinessNodeTypeProcessor.findSchema. Keyed arrays are merged element by element by key, objects
 * recursively, and other values replace the destination value. An explicit null sets the
 * destination field to JSON null instead of removing it. A keyed element marked op-delete only has
 * its patchOperation copied onto the matching destination element, which leaves it for
 * JsonMerger.delDeleteNodeInArray to strip.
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

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class JsonCoverMerger extends JsonMerger {

    /**
     * Returns at once when the patch does not exist, then validates packageName and splits it into
     * service type and version for schema lookup. destJson is cast to ObjectNode when fields are
     * written, so it must be an object node.
     */
    public void coverMergeJson(JsonNode destJson, JsonNode patchJson, SchemaNode parentSchemaNode, String packageName)
        throws ServiceException {

        if (JsonNodeUtil.isNodeNotExist(patchJson)) {
            return;
        }

        ServiceTypeParser.checkValid(packageName);

        Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(packageName);

        Iterator<Map.Entry<String, JsonNode>> patchIter = patchJson.fields();
        while (patchIter.hasNext()) {
            Map.Entry<String, JsonNode> entry = patchIter.next();

            String patchFieldName = entry.getKey();
            JsonNode patchValue = entry.getValue();

            SchemaNode curSchemaNode = BusinessNodeTypeProcessor.findSchema(parentSchemaNode,
                Collections.singletonList(patchFieldName), typeAndVer.getKey(), typeAndVer.getValue());

            JsonNode destValue = destJson.get(patchFieldName);

            // An explicit null patch value turns an existing field into JSON null, and a field
            // absent from destJson stays absent.
            if (patchValue.isNull()) {
                if (destValue != null) {
                    ((ObjectNode) destJson).set(patchFieldName, null);
                }
            } else if (destValue != null && isUniqueArrayDest(destValue, curSchemaNode) && isUniqueArray(patchValue,
                curSchemaNode)) {
                // Both sides are keyed arrays, with an empty destination array counting as one, so
                // elements are matched by key instead of the array being replaced.
                coverIncreaseMergeArray(destValue, patchValue, curSchemaNode, packageName);
            } else if (destValue != null && destValue.isObject()) {
                // A destination object is merged recursively with the field's schema, so only the
                // patched subfields change.
                coverMergeJson(destValue, patchValue, curSchemaNode, packageName);
            } else if ((destValue == null || destValue.isNull()) && isUniqueArray(patchValue, curSchemaNode)) {
                // When there is no destination value, a fresh array is built through the same
                // keyed merge and attached only if non-empty; here delete-flagged elements are
                // kept with their flag.
                ArrayNode arrayNode = new ArrayNode(JsonUtil.getMapper().getNodeFactory());
                coverIncreaseMergeArray(arrayNode, patchValue, curSchemaNode, packageName);
                if (!arrayNode.isEmpty()) {
                    ((ObjectNode) destJson).set(patchFieldName, arrayNode);
                }
            } else {
                ((ObjectNode) destJson).set(patchFieldName, patchValue);
            }
        }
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
    private void coverIncreaseMergeArray(JsonNode destValue, JsonNode patchValue, SchemaNode schemaNode,
        String packageName) throws ServiceException {

        // For each patch element, its key values are compared with each destination element in
        // order, and only the first destination element with equal keys is touched.
        for (int i = 0; i < patchValue.size(); i++) {
            JsonNode patchArrayIndex = patchValue.get(i);
            List<Object> patchArrayIndexId = SchemaListUtil.getListItemKey(patchArrayIndex, schemaNode);
            boolean isToDelete = isToDeleteNode(patchArrayIndex);

            boolean isFindIinDestValue = false;
            for (int j = 0; j < destValue.size(); j++) {
                JsonNode destArrayJ = destValue.get(j);
                List<Object> destArrayJId = SchemaListUtil.getListItemKey(destArrayJ, schemaNode);
                // Objects.equals also counts two null key lists as a match.
                if (Objects.equals(patchArrayIndexId, destArrayJId)) {
                    // A delete-flagged patch element removes nothing here; only its patchOperation
                    // value is copied onto the matched destination element.
                    if (isToDelete) {
                        ((ObjectNode) destArrayJ).set("patchOperation", patchArrayIndex.get("patchOperation"));
                    } else {
                        coverMergeJson(destArrayJ, patchArrayIndex, schemaNode, packageName);
                    }
                    isFindIinDestValue = true;
                    break;
                }
            }

            // Unmatched patch elements are appended even when flagged op-delete, so the flagged
            // element stays in the destination.
            if (!isFindIinDestValue) {
                ((ArrayNode) destValue).add(patchArrayIndex);
            }
        }
    }

}
