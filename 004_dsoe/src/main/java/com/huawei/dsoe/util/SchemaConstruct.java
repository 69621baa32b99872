/*
 * Builds SchemaNode descriptions. One method merges the property and input schemas of a NodeType
 * into a single object schema. The other infers a schema from a runtime value.
 */
package com.huawei.dsoe.util;

import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public final class SchemaConstruct {

    private SchemaConstruct() {

    }

    /**
     * 构造schemanode
     */
    public static SchemaNode constructSchemaNode(NodeType nodeType) {
        SchemaNode mergedSchemaNode = new SchemaNode();
        mergedSchemaNode.setType("object");
        Map<String, SchemaNode> schemaNodeList = new HashMap<>();
        if (null != nodeType.getProperties() && null != nodeType.getProperties().getProperties()) {
            schemaNodeList.putAll(nodeType.getProperties().getProperties());
        }
        // Inputs are added after properties, so when a name appears in both, the input's schema
        // wins.
        if (null != nodeType.getInputs() && null != nodeType.getInputs().getProperties()) {
            schemaNodeList.putAll(nodeType.getInputs().getProperties());
        }
        mergedSchemaNode.setProperties(schemaNodeList);
        return mergedSchemaNode;
    }

    /**
     * Maps become "object" with one schema per key, and lists become "list" typed only by their
     * first element. Everything else, including null and numbers, becomes "string". For example,
     * [{"a":1}, 2] gives a list whose entry schema is an object with a string "a".
     */
    public static SchemaNode getSchemaFromResult(Object target) {
        SchemaNode node = new SchemaNode();
        if (target instanceof Map) {
            node.setType("object");
            Map<String, Object> map = CastUtil.castMap(target, String.class, Object.class);
            Map<String, SchemaNode> props = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                props.put(entry.getKey(), getSchemaFromResult(entry.getValue()));
            }
            node.setProperties(props);
        } else if (target instanceof List) {
            node.setType("list");
            List<Object> list = CastUtil.castList(target);
            // An empty list gets no entry schema.
            if (CollectionUtils.isNotEmpty(list)) {
                node.setEntrySchema(getSchemaFromResult(list.get(0)));
            }
        } else {
            node.setType("string");
        }
        return node;
    }
}
