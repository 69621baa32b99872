/*
 * Describes another package named in an import: its name and the type names taken from it, grouped
 * by kind.
 */
package com.huawei.dsoe.tosca;

import java.util.List;

/**
 * ImportExternalCsar instead csar in imports.
 * 
 */
class ImportExternalCsarImpl {
    /**
     * Compared with the importing package's own name so that a self-import can be skipped.
     */
    private String name;
    /**
     * CsarModelLoader maps each of these names, and each data type name, to this package's name;
     * the relationship and capability lists are not read there.
     */
    private List<String> nodeTypes;
    private List<String> dataTypes;
    private List<String> relationshipTypes;
    private List<String> capabilityTypes;

    public String getName() {
        return name;
    }

    public List<String> getNodeTypes() {
        return nodeTypes;
    }

    public List<String> getDataTypes() {
        return dataTypes;
    }

    public List<String> getRelationshipTypes() {
        return relationshipTypes;
    }

    public List<String> getCapabilityTypes() {
        return capabilityTypes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeTypes(List<String> nodeTypes) {
        this.nodeTypes = nodeTypes;
    }

    public void setDataTypes(List<String> dataTypes) {
        this.dataTypes = dataTypes;
    }

    public void setRelationshipTypes(List<String> relationshipTypes) {
        this.relationshipTypes = relationshipTypes;
    }

    public void setCapabilityTypes(List<String> capabilityTypes) {
        this.capabilityTypes = capabilityTypes;
    }
}
