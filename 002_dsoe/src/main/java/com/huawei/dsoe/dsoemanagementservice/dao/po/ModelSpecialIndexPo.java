/*
 * Mutable pair of a node type and the name of its special-field table, the same two values ModelPo
 * carries, with no validation and, unlike the other classes shown here, no Serializable marker.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

public class ModelSpecialIndexPo {

    private String nodeType;

    private String specialIndexTable;

    public String getNodeType() {
        return nodeType;
    }

    public String getSpecialIndexTable() {
        return specialIndexTable;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setSpecialIndexTable(String specialIndexTable) {
        this.specialIndexTable = specialIndexTable;
    }
}
