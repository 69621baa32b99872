/*
 * Three persistence modes, each paired with a lowercase name and a byte code, with lookups from
 * either back to a constant.
 */
package com.huawei.dsoe.innermodel.enums;

public enum  NodePersistMode {
    EXCLUSIVE("exclusive", (byte) 0),
    SHARED("shared", (byte) 1),
    COMPATIBLE("compatible", (byte)2);

    final private String name;
    final private byte value;

    /**
     * Linear scan over the constants; an unknown byte such as 7 falls back to EXCLUSIVE, never
     * null.
     */
    public static NodePersistMode fromValue(byte val) {
        for(NodePersistMode s : NodePersistMode.values()) {
            if (s.value == val) {
                return s;
            }
        }
        return EXCLUSIVE;
    }


    /**
     * Case-insensitive, so "SHARED" and "shared" both give SHARED; a null or unknown name gives
     * EXCLUSIVE.
     */
    public static NodePersistMode fromName(String name) {
        for(NodePersistMode s : NodePersistMode.values()) {
            if (s.name.equalsIgnoreCase(name)) {
                return s;
            }
        }
        return EXCLUSIVE;
    }


    NodePersistMode(String name, byte value) {
        this.name = name;
        this.value = value;

    }
    public String getName(){
        return this.name;
    }
    public byte getValue(){
        return this.value;
    }
}
