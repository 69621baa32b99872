/*
 * Merges a source map into a destination map in place, guided by an optional schema. mergeMap
 * visits each source key: keys the schema does not define are skipped, nulls clear the destination
 * only under force, and simple values are converted to the schema type. Json-typed and mismatched
 * values replace the destination, while nested maps and lists recurse, creating destination
 * containers where none exist. mergeList matches items by key attributes from the schema, or by an
 * id field of the first item. It merges matching items, adds new ones and, under force, drops
 * destination items the source lacks.
 */
package com.huawei.dsoe.fulfillment.common.merge;

import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.SchemaListUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Map merge
 */
@Service
public class NodeMergeHelper extends AbstractNodeMergerHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeMergeHelper.class);
    /**
     * Fallback key attribute for lists with no schema.
     */
    private static final List<String> DEFAULT_KEYS = Collections.unmodifiableList(Arrays.asList("id"));

    public void mergeMap(Map<String, Object> srcMap, Map<String, Object> dstMap, SchemaNode schema, boolean force) {
        if (MapUtils.isEmpty(srcMap)) {
            return;
        }
        for (Map.Entry<String, Object> entry : srcMap.entrySet()) {
            String entryKey = entry.getKey();
            SchemaNode subSchema = getChildSchemaNode(schema, entryKey);
            NodeData srcNode = new NodeData(entry.getValue());
            NodeData dstNode = new NodeData(dstMap.get(entryKey));
            if (isUndefined(schema, entryKey)) {
                LOGGER.warn("<<NodeMerge>> properties {} is not defined", entry.getKey());
                continue;
            }
            if (srcNode.isNull()) {
                if (force) {
                    dstMap.put(entryKey, null);
                }
                continue;
            }
            if (srcNode.isSimple()) {
                Object simpleData = convertSimpleValue(entry.getKey(), subSchema, srcNode.getValue());
                // A null conversion result, such as an unparsable number, leaves the existing
                // destination value in place.
                Optional.ofNullable(simpleData).ifPresent(v -> dstMap.put(entryKey, v));
                continue;
            }
            if (isJsonType(schema, entryKey)) {
                dstMap.put(entryKey, srcNode.getValue());
                continue;
            }
            // Only a missing destination gets a container of the source's kind; an existing one of
            // another kind falls through to the replace below.
            dstNode = dstNode.isNull() ? completeComplexNode(CastUtil.castMap(dstMap), entry.getKey(), srcNode) : dstNode;
            if (dstNode.isMap() && srcNode.isMap()) {
                mergeMap(srcNode.getMapValue(), dstNode.getMapValue(), subSchema, force);
                continue;
            }
            if (dstNode.isList() && srcNode.isList()) {
                mergeList(srcNode.getListValue(), dstNode.getListValue(), subSchema, force);
                continue;
            }
            LOGGER.warn("<<NodeMerge>> type mismatch, force replace");
            dstMap.put(entryKey, srcNode.getValue());
        }
    }

    private void mergeList(List<Object> srcList, List<Object> dstList, SchemaNode schema, boolean force) {
        if (dstList == null) {
            return;
        }
        // An empty source list empties the destination only under force.
        if (CollectionUtils.isEmpty(srcList)) {
            if (force) {
                dstList.clear();
            }
            return;
        }
        // For example, with key id, destination [{id:1,a:1},{id:2}] and source [{id:1,b:2}], the
        // result holds {id:1,a:1,b:2} and {id:2}; under force only {id:1,a:1,b:2} remains.
        List<String> keyAttr = getSchemaKey(schema, srcList);
        Map<List<Object>, Object> srcKeyMap = resolveListKeyMap(srcList, keyAttr, false);
        Map<List<Object>, Object> dstKeyMap = resolveListKeyMap(dstList, keyAttr, true);
        // The destination is rebuilt from dstKeyMap's values below, so item order follows that
        // HashMap's iteration, not the original order.
        dstList.clear();
        applyDeletedItem(srcKeyMap, dstKeyMap, force);
        SchemaNode itemSchema = schema != null ? loadSchemaNode(schema.getEntrySchema()) : null;
        mergeKeyMapList(srcKeyMap, dstKeyMap, itemSchema, force);
        dstList.addAll(dstKeyMap.values());
    }

    private void mergeKeyMapList(
        Map<List<Object>, Object> srcKeyMap,
        Map<List<Object>, Object> dstKeyMap,
        SchemaNode itemSchema,
        boolean force) {
        for (Map.Entry<List<Object>, Object> entry : srcKeyMap.entrySet()) {
            // A source item marked op-delete removes the matching destination item and is not
            // added itself.
            if (isPatchDelete(entry.getValue())) {
                dstKeyMap.remove(entry.getKey());
                continue;
            }
            NodeData srcNode = new NodeData(entry.getValue());
            if (srcNode.isSimple()) {
                // The key list is passed as attr here, so it appears only in log messages.
                Object simpleData = convertSimpleValue(entry.getKey(), itemSchema, srcNode.getValue());
                Optional.ofNullable(simpleData).ifPresent(v -> dstKeyMap.put(entry.getKey(), v));
                continue;
            }

            NodeData dstNode = new NodeData(dstKeyMap.get(entry.getKey()));
            // A new item gets an empty container stored under its key in dstKeyMap, and the source
            // item is then merged into it.
            dstNode = dstNode.isNull() ? completeComplexNode(CastUtil.castMap(dstKeyMap), entry.getKey(), srcNode) : dstNode;
            if (srcNode.isMap() && dstNode.isMap()) {
                mergeMap(srcNode.getMapValue(), dstNode.getMapValue(), itemSchema, force);
                continue;
            }
            if (srcNode.isList() && dstNode.isList()) {
                mergeList(srcNode.getListValue(), dstNode.getListValue(), itemSchema, force);
            }
        }

    }

    /**
     * 复杂数组对象 ，按照key值merge
     */
    private String checkKey(Object data) {
        if (!isMap(data)) {
            return null;
        }
        // Only the first item is checked, and only a non-null id value qualifies.
        Map<Object, Object> map = CastUtil.castMap(data);
        return DEFAULT_KEYS.stream().filter(key -> map.get(key) != null).findFirst().orElse(null);
    }

    private List<String> getSchemaKey(SchemaNode schemaNode, List<Object> propList) {
        if (schemaNode != null) {
            // A schema's key is used as it is, even when null or empty, with no fallback to id.
            return schemaNode.getKey();
        }

        if (CollectionUtils.isNotEmpty(propList)) {
            String checkKey = checkKey(propList.get(0));
            return StringUtils.isNotEmpty(checkKey) ? Arrays.asList(checkKey) : null;
        }
        return null;

    }

    private Map<List<Object>, Object> resolveListKeyMap(List<Object> list, List<String> keyAttr, boolean purge) {
        Map<List<Object>, Object> keyMap = new HashMap<>();
        // Without key attributes the destination map stays empty while each source item gets a
        // random UUID key, so the list ends up holding only the source's non-empty items.
        if (purge && CollectionUtils.isEmpty(keyAttr)) {
            return keyMap;
        }
        for (Object item : list) {
            NodeData itemData = new NodeData(item);
            // Null items, empty maps and empty lists are dropped from both lists.
            if (itemData.isEmpty()) {
                continue;
            }
            if (CollectionUtils.isEmpty(keyAttr)) {
                keyMap.put(Arrays.asList(UUIDUtils.createUuid()), item);
                continue;
            }
            if (isMap(item)) {
                // Items with equal key values collapse into one entry, and the later item wins.
                List<Object> listItemKey = CastUtil.castList(SchemaListUtil.getListItemKey((Map<?, ?>) item, keyAttr));
                keyMap.put(listItemKey, item);
            } else {
                // Non-map items cannot be keyed and are dropped.
                getLogger().warn("<<NodeMerge>> list scheme invalid");
            }
        }
        return keyMap;
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }
}
