/*
 * Mutable holder for a parsed node-type decomposition. NodeTypeDecomposeParser creates it, fills
 * it through the setters section by section, and consumers read it through the NodeTypeDecompose
 * getters. Every getter returns the stored reference as set. A field therefore stays null until
 * its setter runs, and otherwise holds whatever the parser produced for that section, including a
 * missing or rejected one.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.JsonPlusFunctionMap;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.NodeTypeDecompose;
import com.huawei.dsoe.metamodel.PolicyTemplate;
import com.huawei.dsoe.metamodel.RelationshipTemplate;
import com.huawei.dsoe.metamodel.RequirementAssignment;

import java.util.List;
import java.util.Map;

class NodeTypeDecomposeImpl implements NodeTypeDecompose {
    /**
     * Taken from the parse context's package, while name is the key the parser was called with.
     */
    private String packageName;
    private String name;

    /**
     * attributes and dataProvider are both built by the parser's
     * JsonPlusFunctionTplParser.parseMap, from the attributes and data_provider keys respectively.
     */
    private JsonPlusFunctionMap attributes;
    private Map<String, NodeTemplate> nodeTemplates;
    private JsonPlusFunctionMap dataProvider;
    /**
     * Capability mapping and policies are lists produced by ListOfMapParser.parse. Node templates
     * are a map keyed as in the raw node_templates map.
     */
    private List<RequirementAssignment> capabilityMapping;
    private List<PolicyTemplate> policies;


    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    @Override
    public JsonPlusFunctionMap getAttributes() {
        return attributes;
    }

    @Override
    public JsonPlusFunctionMap getDataProvider() {
        return dataProvider;
    }

    @Override
    public Map<String, NodeTemplate> getNodeTemplates() {
        return nodeTemplates;
    }

    public Map<String, RelationshipTemplate> getRelationshipTemplates() {
        return null;
    }

    @Override
    public List<RequirementAssignment> getCapabilityMapping() {
        return capabilityMapping;
    }

    @Override
    public List<PolicyTemplate> getPolicies() {
        return policies;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttributes(JsonPlusFunctionMap attributes) {
        this.attributes = attributes;
    }

    public void setNodeTemplates(Map<String, NodeTemplate> nodeTemplates) {
        this.nodeTemplates = nodeTemplates;
    }

    public void setDataProvider(JsonPlusFunctionMap dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setCapabilityMapping(List<RequirementAssignment> capabilityMapping) {
        this.capabilityMapping = capabilityMapping;
    }

    public void setPolicies(List<PolicyTemplate> policies) {
        this.policies = policies;
    }
}
