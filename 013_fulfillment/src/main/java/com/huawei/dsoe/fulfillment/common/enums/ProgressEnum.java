package com.huawei.dsoe.fulfillment.common.enums;

public enum ProgressEnum {
    /*The enum of init*/
    INIT("Init"),
    /*The enum of calculate*/
    CALCULATE("Calculate"),
    /*The enum of execute*/
    EXECUTE("Execute"),
    /*The enum of finish*/
    FINISH("Finish");

    private final String value;

    /**
     * Matches the display value ignoring case, not the constant name, so "execute" gives EXECUTE.
     * Null or an unknown value throws IllegalArgumentException instead of returning null.
     */
    public static ProgressEnum getEnum(String value) {
        for (ProgressEnum t : ProgressEnum.values()) {
            if (t.getValue().equalsIgnoreCase(value)) {
                return t;
            }
        }
        throw new IllegalArgumentException("No enum constant match " + value);
    }

    /**
     * Returns the display value, so string concatenation prints "Init", not "INIT".
     */
    @Override
    public String toString() {
        return getValue();
    }

    private ProgressEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
