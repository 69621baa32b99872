/*
 * Action kinds, each pairing a display name with a byte code; the codes run from 0 to 5
 * consecutively, while WORKFLOW jumps to 50.
 */
package com.huawei.dsoe.plugincbb.enums;

public enum ActionType {
    // Create
    CREATE("Create", (byte) 0),

    // Modify
    MODIFY("Modify", (byte) 1),

    // Delete
    DELETE("Delete", (byte) 2),

    // Retry
    RETRY("Retry", (byte) 3),

    // Rollback
    ROLLBACK("Rollback", (byte) 4),

    SYNC("Synchronize", (byte) 5),

    WORKFLOW("Workflow", (byte) 50);

    private String name;

    private byte value;

    ActionType(String actionType, byte value) {
        this.name = actionType;
        this.value = value;
    }

    /**
     * Returns the display name rather than the constant name, so logging and string concatenation
     * show values such as "Synchronize".
     */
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
