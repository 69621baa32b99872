/*
 * Three-valued consistency state: Jackson reads and writes the capitalised @JsonProperty labels,
 * while toString and getName return the lowercase name and getValue returns a byte code.
 */
package com.huawei.dsoe.plugincbb.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ConsistentStateEnum {

    @JsonProperty("Unknown")
    UNKNOWN("unknown", (byte) 2),

    @JsonProperty("True")
    TRUE("true", (byte) 1),

    @JsonProperty("False")
    FALSE("false", (byte) 0);

    private String name;
    private byte value;

    ConsistentStateEnum(String consistentState, byte value) {
        this.name = consistentState;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public byte getValue() {
        return this.value;
    }
}
