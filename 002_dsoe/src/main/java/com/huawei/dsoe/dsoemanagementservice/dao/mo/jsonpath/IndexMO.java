/*
 * One index entry: a value found at a JsonPath and tied to a service root or to a node, as the
 * IndexMOType given at construction says. Two entries are equal when type, value and JsonPath id
 * match, plus the root id for SERVICE or the node unique id for NODE.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

public class IndexMO {
    private IndexMOType indexMOType;

    private String rootId;

    private String rootServiceID;

    private String jsonPathId;

    private String nodeUniqueId;

    private String nodeId;

    private Object value;

    public IndexMO(IndexMOType indexMOType) {
        this.indexMOType = indexMOType;
    }

    @Override
    public int hashCode() {
        // Hashes the JsonPath id alone. equals always requires equal JsonPath ids, so equal
        // entries share a hash. The assert only checks when assertions are enabled.
        assert this.jsonPathId != null;
        return this.jsonPathId.hashCode();
    }

    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof IndexMO)) {
            return false;
        }
        if (this == otherObj) {
            return true;
        }
        IndexMO otherMO = (IndexMO) otherObj;
        // Compares type first, so a SERVICE entry and a NODE entry are never equal even when their
        // ids match.
        if (!this.getIndexMOType().equals(otherMO.getIndexMOType())) {
            return false;
        }

        boolean valueEquals = judgeValueEqual(otherMO);
        if (!valueEquals) {
            return false;
        }

        // Only the id that fits the type is read, and it must be non-null on this object because
        // equals is called on it.
        if (this.getIndexMOType().equals(IndexMOType.SERVICE)) {
            return this.getRootId().equals(otherMO.getRootId()) && this.getJsonPathId()
                    .equals(otherMO.getJsonPathId());
        } else {
            return this.getNodeUniqueId().equals(otherMO.getNodeUniqueId()) && this.getJsonPathId()
                    .equals(otherMO.getJsonPathId());
        }
    }

    /**
     * Two null values count as equal and a single null as different; otherwise the value's own
     * equals decides, so Integer 5 and Long 5 differ while two Integer 5 values match.
     */
    private boolean judgeValueEqual(IndexMO otherMO) {
        // 其中有一个为null,另外一个不为null
        if (this.getValue() == null && otherMO.getValue() != null
                || this.getValue() != null && otherMO.getValue() == null) {
            return false;
        }
        // 两个都为null,或者两个都不为null
        return (this.getValue() == null && otherMO.getValue() == null) || this.getValue()
                .equals(otherMO.getValue());
    }

    public IndexMOType getIndexMOType() {
        return indexMOType;
    }

    public String getRootId() {
        return rootId;
    }

    public String getRootServiceID() {
        return rootServiceID;
    }

    public String getJsonPathId() {
        return jsonPathId;
    }

    public String getNodeUniqueId() {
        return nodeUniqueId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Object getValue() {
        return value;
    }

    public void setIndexMOType(IndexMOType indexMOType) {
        this.indexMOType = indexMOType;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setRootServiceID(String rootServiceID) {
        this.rootServiceID = rootServiceID;
    }

    public void setJsonPathId(String jsonPathId) {
        this.jsonPathId = jsonPathId;
    }

    public void setNodeUniqueId(String nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
