/*
 * Mutable holder for one parsed node template. NodeTemplateParser fills it field by field through
 * the setters, and readers use the getters, most of which serve the NodeTemplate interface.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.CapabilityAssignment;
import com.huawei.dsoe.metamodel.InstancePolicy;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;
import com.huawei.dsoe.metamodel.NodeTemplate;
import com.huawei.dsoe.metamodel.RequirementAssignment;

import java.util.List;
import java.util.Map;

public class NodeTemplateImpl implements NodeTemplate {
    /**
     * Taken from the node template's key in its parent map, not from a field inside the template
     * body.
     */
    private String nickName;
    private String type;
    private String description;
    /**
     * Null when the template has no instance_policy; otherwise it holds a special policy or one of
     * the map-based policy models.
     */
    private InstancePolicy instancePolicy;
    /**
     * Set by the parser to a template object even when properties is absent, because the
     * non-required parser returns one for null input.
     */
    private JsonPlusFunctionTpl properties;
    /**
     * Flattened from a list of single-entry maps, so the requirement names are not kept here.
     */
    private List<RequirementAssignment> requirements;
    /**
     * Keyed by capability name, in the source map's iteration order.
     */
    private Map<String, CapabilityAssignment> capabilities;
    private Map<String, String> metadata;

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public JsonPlusFunctionTpl getProperties() {
        return properties;
    }

    @Override
    public InstancePolicy getInstancePolicy() {
        return instancePolicy;
    }

    @Override
    public List<RequirementAssignment> getRequirements() {
        return requirements;
    }

    public Map<String, CapabilityAssignment> getCapabilities() {
        return capabilities;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadata;
    }


    // setter
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInstancePolicy(InstancePolicy instancePolicy) {
        this.instancePolicy = instancePolicy;
    }

    public void setProperties(JsonPlusFunctionTpl properties) {
        this.properties = properties;
    }

    public void setRequirements(List<RequirementAssignment> requirements) {
        this.requirements = requirements;
    }

    public void setCapabilities(Map<String, CapabilityAssignment> capabilities) {
        this.capabilities = capabilities;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
