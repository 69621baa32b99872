/*
 * Maps the labels Add, Modify and Delete to enum constants, looked up by fromValue with an exact,
 * case-sensitive label match.
 */
package com.huawei.dsoe.dataapi.model;

public enum NodeOperationType {
    ADD("Add"),
    MODIFY("Modify"),
    DELETE("Delete");

    private String operationType;

    public static NodeOperationType fromValue(String operationType) {
        NodeOperationType[] allTypes = values();
        int count = allTypes.length;

        for(int index = 0; index < count; ++index) {
            NodeOperationType curOperationType = allTypes[index];
            if (curOperationType.getOperationType().equals(operationType)) {
                return curOperationType;
            }
        }

        // Returned for anything else, so "Put" or null yields null here and callers must handle
        // it.
        return null;
    }

    private NodeOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationType() {
        return this.operationType;
    }
}
