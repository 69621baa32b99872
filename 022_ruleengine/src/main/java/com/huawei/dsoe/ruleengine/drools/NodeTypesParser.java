/*
 * Reads node type definitions from a set of YAML service templates into RuleModel objects keyed by
 * node type name. Each file's bytes are parsed into a map whose node_types section must itself be
 * a map, and each entry in it whose value is a map becomes one model with its derived_from parent
 * and its properties. Files that are empty, unreadable or lack a valid node_types section
 * contribute nothing, with a log line where a section is invalid or parsing fails.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.dsoe.ruleengine.parserutil.YamlParser;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NodeTypesParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(NodeTypesParser.class);
    private static final String TOSCA_PROPERTIES = "properties";
    private static final String TOSCA_NODE_TYPES = "node_types";
    private static final String TOSCA_DERIVED_FROM = "derived_from";

    private NodeTypesParser() {
    }

    /**
     * parse
     *
     * @param serviceTpls serviceTpl
     * @return Map<String, RuleModel>
     */
    public static Map<String, RuleModel> parse(Map<String, byte[]> serviceTpls) {
        // Null or empty input gives an immutable empty map rather than a new HashMap.
        if (serviceTpls == null || serviceTpls.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, RuleModel> modelMap = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : serviceTpls.entrySet()) {
            List<RuleModel> ruleModels = parseRuleModel(entry.getKey(), entry.getValue());
            if (ruleModels != null) {
                ruleModels.forEach(model -> {
                    // A node type found in several files keeps whichever model is put last, so the
                    // winner follows the iteration order of serviceTpls.
                    RuleModel model1 = modelMap.put(model.getNodeType(), model);
                });
            }
        }
        return modelMap;
    }

    @SuppressWarnings("unchecked")
    private static List<RuleModel> parseRuleModel(String fileName, byte[] content) {
        if (content == null || content.length == 0) {
            return null;
        }
        try {
            Map<String, Object>
                    contentMap = YamlParser.objFromBytes(content, new TypeReference<Map<String, Object>>() {});
            Object nodeTypes = contentMap.get(TOSCA_NODE_TYPES);
            if (!checkProps(nodeTypes, fileName, TOSCA_NODE_TYPES)) {
                return null;
            }
            List<RuleModel> result = new ArrayList<>();
            Map<?, ?> nodeTypeMap = (Map<?, ?>) nodeTypes;
            for (Map.Entry<?, ?> entry : nodeTypeMap.entrySet()) {
                // Node type entries whose value is not a map are logged and skipped, and the rest
                // of the file is still read.
                if (!checkProps(entry.getValue(), fileName, TOSCA_PROPERTIES)) {
                    continue;
                }
                RuleModel ruleModel = new RuleModel();
                ruleModel.setNodeType((String) entry.getKey());
                Map<?, ?> propsMap = (Map<?, ?>) entry.getValue();
                Object parentNode = propsMap.get(TOSCA_DERIVED_FROM);
                // A derived_from that is not a String is ignored and leaves parentType null.
                if (parentNode != null && String.class.isAssignableFrom(parentNode.getClass())) {
                    ruleModel.setParentType((String) parentNode);
                }
                Object props = propsMap.get(TOSCA_PROPERTIES);
                if (props != null && Map.class.isAssignableFrom(props.getClass())) {
                    ruleModel.setProperties((Map<String, Object>) CastUtil.castModel(props));
                } else {
                    ruleModel.setProperties(new HashMap<>());
                }
                result.add(ruleModel);
            }
            return result;
        } catch (IOException e) {
            // Only the file name is logged; the exception itself is dropped, and the file yields
            // no models.
            LOGGER.error("node_types in file {} is invalid.", fileName);
            return null;
        }
    }

    private static boolean checkProps(Object object, String fileName, String attr) {
        // Returns whether object is a non-null Map, and logs a warning naming attr and fileName
        // otherwise.
        boolean result = object != null && Map.class.isAssignableFrom(object.getClass());
        if (!result) {
            LOGGER.warn("node_types:{} in file {} is invalid.", attr, fileName);
        }
        return result;
    }

    /**
     * A node type with its parent type and properties.
     */
    public static class RuleModel {
        private String nodeType;

        private String parentType;

        private Map<String, Object> properties;

        public String getNodeType() {
            return nodeType;
        }

        public String getParentType() {
            return parentType;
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

        public void setProperties(Map<String, Object> properties) {
            this.properties = properties;
        }
    }
}
