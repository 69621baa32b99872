/*
 * Reads YAML documents whose node_types section describes model types and reduces each type to a
 * flat map from field name to Java class name for a subclass to render. parse runs three steps in
 * order. yamlToRuleModel merges the types from all files into one map keyed by type name.
 * parseModelFields walks each type's derived_from chain through that merged map so inherited
 * fields are included. generateDeclare then turns the result into the subclass's output. Because
 * parents are looked up in the merged map, a type may derive from one declared in another file of
 * the same call.
 */
package com.huawei.dsoe.ruleengine.drools.declare.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.ruleengine.parserutil.YamlParser;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;

/**
 * 将节点类型解析为声明
 *
 */
public abstract class DsoeNodeParser<O> implements IParser<Map<String, byte[]>, O> {
    /* 字段配置 */
    public static final String TOSCA_PROPERTIES = "properties";

    private static final String TOSCA_PROPERTIES_TYPE = "type";

    private static final String TOSCA_NODE_TYPES = "node_types";

    private static final String TOSCA_META_DATA = "metadata";

    private static final String TOSCA_DERIVED_FROM = "derived_from";

    /**
     * Keys are case-insensitive, so 'Integer' and 'INTEGER' both map to java.lang.Integer; 'float'
     * maps to Double, and both 'map' and 'object' map to Map.
     */
    private static final Map<String, Class<?>> TYPE_CLASS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        TYPE_CLASS.put("string", String.class);
        TYPE_CLASS.put("integer", Integer.class);
        TYPE_CLASS.put("float", Double.class);
        TYPE_CLASS.put("boolean", Boolean.class);
        TYPE_CLASS.put("list", List.class);
        TYPE_CLASS.put("json", Object.class);
        TYPE_CLASS.put("map", Map.class);
        TYPE_CLASS.put("object", Map.class);
    }

    @Override
    public O parse(Map<String, byte[]> resource) throws ServiceException {
        Map<String, RuleModel> ruleModelMap = yamlToRuleModel(resource);
        Map<String, Map<String, String>> modelFields = parseModelFields(ruleModelMap);
        return generateDeclare(ruleModelMap, modelFields);

    }

    /**
     * A null or empty input gives an empty map, so parse then hands empty maps to generateDeclare.
     */
    private Map<String, RuleModel> yamlToRuleModel(Map<String, byte[]> resource) {
        if (MapUtils.isEmpty(resource)) {
            return Collections.emptyMap();
        }
        // 转rule model
        return resource.entrySet().stream()
            .map(entry -> {
                try {
                    return parseRuleModel(entry.getValue());
                } catch (IOException e) {
                    // A file whose YAML cannot be read is logged and then dropped by the filter
                    // below, so one bad file does not stop the others.
                    logger().error("node_types in file {} has error:{}.", entry.getKey(), e.getMessage());
                    return null;
                }
            }).filter(CollectionUtils::isNotEmpty)
            .flatMap(Collection::stream)
            .collect(Collectors.toMap(RuleModel::getNodeType, Function.identity(), (o1, o2) -> o2));
    }

    private List<RuleModel> parseRuleModel(byte[] content)
        throws IOException {
        // Empty content yields no models, and the caller's isNotEmpty filter then drops that list.
        if (ArrayUtils.isEmpty(content)) {
            return Collections.emptyList();
        }
        //遍历node_types
        Map<String, Object> contentMap = YamlParser.objFromBytes(content,
            new TypeReference<Map<String, Object>>() {});
        Map<String, Object> nodeTypes = CastUtil.castMap(contentMap.get(TOSCA_NODE_TYPES));
        List<RuleModel> result = new ArrayList<>();
        nodeTypes.forEach((typeName, values) -> {
            Map<String, Object> typeDefs = CastUtil.castMap(values);
            RuleModel ruleModel = new RuleModel(typeName);
            // Without a metadata key the model keeps its default empty map, so getExpire returns
            // null.
            if (typeDefs.containsKey(TOSCA_META_DATA)) {
                Map<String, Object> meta = CastUtil.castMap(typeDefs.get(TOSCA_META_DATA));
                ruleModel.setMetaData(meta);
            }
            //继承
            Object parentNode = typeDefs.get(TOSCA_DERIVED_FROM);
            // Only a string derived_from is kept; any other value leaves the type without a
            // parent.
            if (parentNode instanceof String) {
                ruleModel.setParentType((String) parentNode);
            }
            //字段类型
            if (typeDefs.containsKey(TOSCA_PROPERTIES)) {
                Map<String, Object> prop = CastUtil.castMap(typeDefs.get(TOSCA_PROPERTIES));
                ruleModel.setProperties(prop);
            }
            result.add(ruleModel);
        });
        return result;
    }

    /**
     * Builds one field map per type, and the outer map has the same keys as ruleModelMap.
     */
    private Map<String, Map<String, String>> parseModelFields(Map<String, RuleModel> ruleModelMap)
        throws ServiceException {
        Map<String, Map<String, String>> models = new HashMap<>();
        for (Map.Entry<String, RuleModel> entry : ruleModelMap.entrySet()) {
            Map<String, String> fields = new HashMap<>();
            fromProperties(entry.getValue(), ruleModelMap, fields);
            models.put(entry.getKey(), fields);
        }
        return models;
    }

    /**
     * Recurses to the parent first and then writes this type's own properties, so a child property
     * with the same name as an inherited one overwrites the parent's type. For example, base with
     * 'id: integer' and a child deriving from it with 'id: string' gives the child id :
     * java.lang.String. An unknown parent name throws ServiceException and aborts the whole parse.
     */
    private void fromProperties(RuleModel ruleModel, Map<String, RuleModel> modelMap,
        Map<String, String> fields) throws ServiceException {
        String parentType = ruleModel.getParentType();
        if (parentType != null) {
            RuleModel parent = modelMap.get(parentType);
            if (parent == null) {
                throw new ServiceException(parentType + " is not defined!");
            }
            fromProperties(parent, modelMap, fields);
        }
        for (Map.Entry<String, Object> entry : ruleModel.getProperties().entrySet()) {
            // 字段名称
            String filedName = entry.getKey();
            // 字段类型
            Object filed = entry.getValue();
            if (filedName == null) {
                continue;
            }
            // Stores the fully qualified class name, e.g. 'java.lang.Double' for a property typed
            // float, which is the form the declaration text uses.
            Class<?> fieldType = resolverType(filed);
            fields.put(filedName, fieldType.getName());
        }

    }

    /**
     * A property definition map with a 'type' entry is looked up in TYPE_CLASS, and a map with no
     * 'type' but with nested 'properties' becomes Map. Anything else, including a type name
     * missing from TYPE_CLASS such as 'timestamp', is logged and falls back to String, so an
     * unsupported type never fails the parse.
     */
    private Class<?> resolverType(Object filed) {
        Class<?> fieldType = null;
        if (filed instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) filed;
            String type = (String) rawMap.get(TOSCA_PROPERTIES_TYPE);
            if (type != null) {
                fieldType = TYPE_CLASS.get(type);
            } else if (rawMap.containsKey(TOSCA_PROPERTIES)) {
                fieldType = Map.class;
            }
        }
        if (fieldType == null) {
            logger().error("Not support filed type: {}.", filed);
            fieldType = String.class;
        }
        return fieldType;
    }

    /**
     * Both subclasses call this to leave out the two base event types, matched by exact,
     * case-sensitive name, so their fields appear only through types that derive from them.
     */
    protected boolean ignoreSuperEventDeclare(String nodeType) {
        // 忽略基类事件类型
        if ("dsoe.nodes.Event".equals(nodeType) || "fm.Alarm".equals(nodeType)) {
            logger().warn("Ignore declare super event {}.", nodeType);
            return true;
        }
        return false;
    }

    /**
     * Renders each field as 'name : class' on its own line, e.g. {count=java.lang.Integer} gives
     * 'count : java.lang.Integer'. Order follows the map's iteration order, which is unspecified
     * for the HashMap built in parseModelFields.
     */
    protected String joinFields(Map<String, String> fields) {
        return Joiner.on(System.lineSeparator()).withKeyValueSeparator(" : ").join(fields);
    }

    protected abstract O generateDeclare(Map<String, RuleModel> ruleModelMap,
        Map<String, Map<String, String>> modelFields);

    protected abstract Logger logger();

    /**
     * Holds one parsed node type: its name, an optional parent name, its metadata and its raw
     * property definitions, which stay as YAML maps until resolverType reads them.
     */
    public static class RuleModel {
        private String nodeType;

        private String parentType;

        private Map<String, Object> metaData = new HashMap<>();

        private Map<String, Object> properties = new HashMap<>();

        public RuleModel(String nodeType) {
            this.nodeType = nodeType;
        }

        /**
         * Returns the metadata 'expires' value only when it is a string; a number or a missing
         * entry gives null, and the event declaration then has no expiry line.
         */
        public String getExpire() {
            Object expires = metaData.get("expires");
            if (expires instanceof String) {
                return (String) expires;
            }
            return null;
        }

        public String getNodeType() {
            return nodeType;
        }

        public String getParentType() {
            return parentType;
        }

        public Map<String, Object> getMetaData() {
            return metaData;
        }

        public Map<String, Object> getProperties() {
            return properties;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }

        public void setParentType(String parentType) {
            this.parentType = parentType;
        }

        public void setMetaData(Map<String, Object> metaData) {
            this.metaData = metaData;
        }

        public void setProperties(Map<String, Object> properties) {
            this.properties = properties;
        }
    }
}
