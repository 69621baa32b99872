/*
 * Two named constants that also implement the instance policy interface, with a lookup from their
 * lowercase names.
 */
package com.huawei.dsoe.metamodel;

public enum InstancePolicySpecial implements InstancePolicy {

    MANUAL("manual"),
    PYTHON("python");

    private String name;

    /**
     * Exact, case-sensitive match: "manual" gives MANUAL, but "Manual" or null gives null.
     */
    public static InstancePolicySpecial fromName(String name) {
        for (InstancePolicySpecial type : InstancePolicySpecial.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    InstancePolicySpecial(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
