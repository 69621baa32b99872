/*
 * Maps the labels Add, Put and Delete to enum constants; fromValue scans every constant and
 * compares labels with case-sensitive equals.
 */
package com.huawei.dsoe.dataapi.model;

public enum JsonPathOperationType {
    ADD("Add"),
    PUT("Put"),
    DELETE("Delete");

    private String operationType;

    public static JsonPathOperationType fromValue(String operationType) {
        JsonPathOperationType[] allTypes = values();
        int count = allTypes.length;

        for(int index = 0; index < count; ++index) {
            JsonPathOperationType curOperationType = allTypes[index];
            if (curOperationType.getOperationType().equals(operationType)) {
                return curOperationType;
            }
        }

        // Reached for unknown, differently cased or null input, e.g. "put" gives null while "Put"
        // gives PUT.
        return null;
    }

    private JsonPathOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationType() {
        return this.operationType;
    }
}
