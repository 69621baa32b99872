/*
 * Checks whether every field and keyed list item of a patch JSON already matches a destination
 * JSON, and whether two JSON documents hold the same properties. The schema makes keyed lists
 * behave as sets matched by item key rather than by position. isSameJson walks only the patch's
 * fields, so fields found only in the destination never count. isSameProperty requires equal field
 * counts and checks keyed arrays in both directions. Both hand keyed arrays to isSameArray, which
 * matches items by key and recurses back into isSameJson for each item's body.
 */
package com.huawei.dsoe.dsoemanagementservice.jsonprocess;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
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

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class JsonMergerChecker {
    /**
     * merge 时，destJson不寻常：
     * 1.包含了patchJson中不存在的字段
     * 2.有些字段的值为null
     */
    public boolean isSameJson(JsonNode destJson, JsonNode patchJson,
                                          SchemaNode parentSchemaNode, String packageName)
            throws ServiceException {
        // A missing patch has nothing to compare, so it matches any destination.
        if (JsonNodeUtil.isNodeNotExist(patchJson)) {
            return true;
        }
        // The package name is validated, then split into a type/version pair whose parts go to
        // findSchema for each patch field, one field name deeper under parentSchemaNode.
        ServiceTypeParser.checkValid(packageName);
        Pair<String, String> typeAndVer = PkgNameVer.separateTypeVersion(packageName);
        boolean isSame = false;
        Iterator<Map.Entry<String, JsonNode>> patchIter = patchJson.fields();

        while (patchIter.hasNext()) {
            Map.Entry<String, JsonNode> entry = patchIter.next();
            String patchFieldName = entry.getKey();
            JsonNode patchValue = entry.getValue();
            SchemaNode curSchemaNode = BusinessNodeTypeProcessor.findSchema(parentSchemaNode,
                    Collections.singletonList(patchFieldName),
                    typeAndVer.getKey(),
                    typeAndVer.getValue());
            JsonNode destValue = destJson.get(patchFieldName);
            // Jackson's get gives Java null only for an absent field, so a JSON null in the patch
            // matches only when the destination lacks the field; an explicit null there is a
            // NullNode and returns false.
            if (patchValue.isNull()) {
                if (destValue != null) {
                    return false;
                }
                continue;
            }
            //both same unique array
            if (isRegularUniqueArray(destValue, curSchemaNode, patchValue)) {
                isSame = isSameArray(destValue, patchValue,
                        curSchemaNode, packageName);
                if (!isSame) {
                    return false;
                }
                continue;
            }

            // The field's own schema becomes the new parent, so nested fields resolve one level
            // deeper.
            if (isDestValueObject(destValue)) {
                isSame = isSameJson(destValue, patchValue, curSchemaNode, packageName);
                if (!isSame) {
                    return false;
                }
                continue;
            }

            // With no destination list, patch items are compared with an empty array, so this
            // passes only if every patch item is op-delete: [{key 1, op-delete}] matches, [{key
            // 1}] does not.
            if(isUniqueArrayAndDestValueNull(destValue, patchValue, curSchemaNode)){
                JsonNode array = new ArrayNode(JsonUtil.getMapper().getNodeFactory());
                isSame = isSameArray(array, patchValue, curSchemaNode, packageName);
                if (!isSame) {
                    return false;
                }
                continue;
            }

            // Scalars, plain arrays and type mismatches fall back to Jackson's structural
            // equality.
            isSame = patchValue.equals(destValue);
            if (!isSame) {
                return false;
            }
        }
        return true;
    }

    public boolean isSameProperty(JsonNode firstJson, JsonNode secondJson,
                                          SchemaNode curSchemaNode, String packageName)
            throws ServiceException {
        boolean isSame = false;
        // Unlike isSameJson, both sides must have the same field count, and the same schema node
        // is reused at every depth because findSchema is never called here.
        if (firstJson == null && secondJson == null) {
            return true;
        }
        if (firstJson == null || secondJson == null) {
            return false;
        }

        if (secondJson.size() != firstJson.size()) {
            return false;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = secondJson.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> entry = fields.next();
            String key = entry.getKey();
            JsonNode secondValue = entry.getValue();
            JsonNode firstValue = firstJson.get(key);
            if (secondValue == null) {
                if (firstValue != null) {
                    return false;
                }
                continue;
            }
            // If the first side lacks this field, the recursive call fails through the one-null
            // check.
            if (secondValue.isObject()) {
                isSame = isSameProperty(firstValue, secondValue, curSchemaNode, packageName);
                if (!isSame) {
                    return false;
                }
                continue;
            }

            // Checking both directions makes keyed-list matching symmetric: each side's items must
            // be found by key in the other, except op-delete items that are absent.
            if (isRegularUniqueArray(firstValue, curSchemaNode, secondValue)) {
                isSame = isSameArray(firstValue, secondValue, curSchemaNode, packageName)
                        && isSameArray(secondValue, firstValue, curSchemaNode, packageName);
                if (!isSame) {
                    return false;
                }
                continue;
            }

            // A keyed list with nothing on the first side never matches, even if all items are
            // op-delete, unlike isSameJson.
            if(isUniqueArrayAndDestValueNull(firstValue, secondValue, curSchemaNode)){
                return false;
            }

            isSame = secondValue.equals(firstValue);
            if (!isSame) {
                return false;
            }
        }

        return true;
    }

    private boolean isDestValueObject(JsonNode destValue) {
        return destValue != null && destValue.isObject();
    }

    private boolean isUniqueArrayAndDestValueNull(JsonNode destValue, JsonNode list, SchemaNode schemaNode) {
      return (destValue == null || destValue.isNull()) && isUniqueArray(list, schemaNode);
    }

    private boolean isUniqueArray(JsonNode list, SchemaNode schemaNode) {
        return SchemaListUtil.isUniqueList(list, schemaNode);
    }

    private boolean isRegularUniqueArray(JsonNode destValue, SchemaNode schemaNode, JsonNode patchValue) {
        return isUniqueArrayDest(destValue, schemaNode) && isUniqueArray(patchValue, schemaNode);
    }

    /**
     * An empty destination array counts as a unique list, so a patch list can be matched against
     * [] before any items exist.
     */
    private boolean isUniqueArrayDest(JsonNode list, SchemaNode schemaNode){
        return isEmptyArrayNode(list) || isUniqueArray(list, schemaNode);
    }

    private boolean isEmptyArrayNode(JsonNode node) {
        return Objects.nonNull(node) && node.isArray() && node.isEmpty();
    }

    /**
     * For each patch item, finds the first destination item with an equal list key. A found item
     * must pass isSameJson, with the list schema as parent. An unmatched item fails unless it has
     * patchOperation op-delete, and a found op-delete item fails. Example: patch [{k:1,
     * op-delete}, {k:2}] against destination [{k:2}] returns true. The cost is patch size times
     * destination size.
     */
    private boolean isSameArray(JsonNode destValue, JsonNode patchValue, SchemaNode schemaNode,
                                        String packageName) throws ServiceException {
        for (int i = 0; i < patchValue.size(); i++) {
            JsonNode patchArrayIndex = patchValue.get(i);
            List<Object> patchArrayId = SchemaListUtil.getListItemKey(patchArrayIndex, schemaNode);
            boolean isFindIInDestValue = false;
            boolean isToDelete = false;
            JsonNode patchOperation = patchArrayIndex.get("patchOperation");
            if (patchOperation != null && StringUtils.equals(patchOperation.textValue(), "op-delete")) {
                isToDelete = true;
            }
            for (int j = 0; j < destValue.size(); j++) {
                JsonNode destArrayJ = destValue.get(j);
                List<Object> destArrayJId = SchemaListUtil.getListItemKey(destArrayJ, schemaNode);
                if (Objects.equals(patchArrayId, destArrayJId)) {
                    if (isToDelete) {
                        return false;
                    }

                    boolean isSame = isSameJson(destArrayJ, patchArrayIndex, schemaNode, packageName);
                    if (!isSame) {
                        return false;
                    }
                    isFindIInDestValue = true;
                    break;
                }
            }
            if (!isFindIInDestValue && !isToDelete) {
                return false;
            }
        }

        return true;
    }
}
