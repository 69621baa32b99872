package com.huawei.dsoe.tosca;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * converts the low level model of v1 service templates into the v2 layout, not the meta model.
 */
final class MetaModelV1 {
    private MetaModelV1() {

    }

    /**
     * convert v1 model back to v2 model: for each file that has node_types but no topology_templates,
     *   topology_templates are derived from the node types.
     */
    static void convertV1toV2(Map<String, Map<String, Object> > fileToContent) {
        // Writes into each file map directly. A file that already has topology_templates is left
        // alone, even if it also has node_types.
        for (Map<String, Object> eachFile: fileToContent.values() ) {
            Object rawNodeTypes = eachFile.get("node_types");
            Object rawTopologyTemplates = eachFile.get("topology_templates");
            if (rawNodeTypes != null && rawTopologyTemplates == null ) {
                // convert raw node types back to topology templates.
                rawTopologyTemplates = divideNodeTypeV1(rawNodeTypes);
                // When no node type yields anything, topology_templates stays absent rather than
                // being set to null.
                if ( rawTopologyTemplates != null ) {
                    eachFile.put("topology_templates", rawTopologyTemplates);
                }
            }
        }
    }


    /**
     * moves node_templates, data_provider, policies, capability_mapping and workflows out of each v1 node type,
     *   and turns the attribute values into attribute assignments.
     *
     *  node_types:
     *    test_func_node_type:
     *     ...............
     *     node_templates:
     *     ...............
     *     capability_mapping:
     *     ..............
     *     attributes:
     *        att1:
     *          type: json
     *          value:
     *            get_property: [SELF, PRO_1]
     *
     *   the result will be:
     *        test_func_node_type:
     *          node_templates:
     *            ..................
     *          capability_mapping:
     *          ...............
     *          attributes:
     *            att1: {get_property: [SELF, PRO_1] }
     *
     * @param rawNodeTypes raw node types section
     * @return the decomposed node types, or null if nothing was found
     */
    static Object divideNodeTypeV1(Object rawNodeTypes) {
        // Node types that are not maps are skipped without error.
        if (!(rawNodeTypes instanceof Map)) {
            return null;
        }
        Map<String, Object> mapNodeTypes = CastUtil.castMap(rawNodeTypes, String.class, Object.class);
        Map<String, Object> mapNodeDecompose = new HashMap<>();
        for (Map.Entry<String, Object> entry : mapNodeTypes.entrySet()) {
            if (!(entry.getValue() instanceof Map)) {
                continue;
            }
            Map<String, Object> oneNodeType = CastUtil.castMap(entry.getValue(), String.class, Object.class);
            Map<String, Object> oneDecompose = new HashMap<>();
            processProp(oneNodeType, oneDecompose);

            // The attributes section stays in the node type. Only the non-null values move
            // on, as assignments.
            Object rawAttributes = oneNodeType.get("attributes");
            Object attributeAssign = divideAttributesV1(rawAttributes);
            if (attributeAssign != null) {
                oneDecompose.put("attributes", attributeAssign);
            }

            // A node type with nothing to move is left out. An empty overall result becomes null,
            // so the caller writes nothing.
            if (!oneDecompose.isEmpty()) {
                mapNodeDecompose.put(entry.getKey(), oneDecompose);
            }
        }
        return mapNodeDecompose.isEmpty() ? null : mapNodeDecompose;
    }

    /**
     * Moves five sections from oneNodeType into oneDecompose. A key mapped to null is still
     * removed but not copied.
     */
    private static void processProp(Map<String, Object> oneNodeType, Map<String, Object> oneDecompose) {
        Object rawNodeTemplates = oneNodeType.remove("node_templates");
        if (rawNodeTemplates != null) {
            oneDecompose.put("node_templates", rawNodeTemplates);
        }
        Object rawDataProvider = oneNodeType.remove("data_provider");
        if (rawDataProvider != null) {
            oneDecompose.put("data_provider", rawDataProvider);
        }

        Object rawPolicies = oneNodeType.remove("policies");
        if (rawPolicies != null) {
            oneDecompose.put("policies", rawPolicies);
        }

        Object rawCapabilityMapping = oneNodeType.remove("capability_mapping");
        if (rawCapabilityMapping != null) {
            oneDecompose.put("capability_mapping", rawCapabilityMapping);
        }

        Object rawWorkflows = oneNodeType.remove("workflows");
        if (rawWorkflows != null) {
            oneDecompose.put("workflows", rawWorkflows);
        }
    }



    /**
     * takes the assigned value out of each v1 attribute definition and collects it as an assignment;
     *  attributes without a type get type json.
     *
     *   attributes:
     *     att1:
     *       value: {get_properties: [SELF, PROP_1] }
     *       type: json
     *     att2:
     *       value: 2
     *       type: integer
     *     att3:
     *       type: json
     *
     *  ->
     *      attributes:
     *         att1:  {get_properties: [SELF, PROP_1] }
     *         att2: 2
     * @param rawAttributes raw attributes section
     * @return the attribute assignments, or null if none
     */
    static Object divideAttributesV1(Object rawAttributes) {
        if (!(rawAttributes instanceof Map)) {
            return null;
        }
        Map<String, Object> mapAttributes = CastUtil.castMap(rawAttributes, String.class, Object.class);
        Map<String, Object> assignMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : mapAttributes.entrySet()) {
            // Attribute definitions that are not maps are skipped and give no assignment.
            if (!(entry.getValue() instanceof Map)) {
                continue;
            }
            Map<String, Object> oneAttribute = CastUtil.castMap(entry.getValue(), String.class, Object.class);
            Object rawValue = oneAttribute.remove("value"); // remove and get v1's assigned value.
            // An attribute without a value, like att3 in the example, gets no assignment.
            if (rawValue != null) {
                // keep the assigned value as the attribute assignment
                assignMap.put(entry.getKey(), rawValue);
            }
            // An existing type is kept. Only a missing type is set to json.
            if (!oneAttribute.containsKey("type")) {
                oneAttribute.put("type", "json"); // set type as json.
            }
        }
        return assignMap.isEmpty() ? null : assignMap;
    }


}
