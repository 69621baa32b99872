/*
 * Names three kinds of service info: root, member and history. Jackson serializes each constant as
 * its lowercase label, which toString and getName also return.
 */
package com.huawei.dsoe.plugincbb.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ServiceInfoType {
    @JsonProperty("root")
    ROOT_SERVICE("root"),

    @JsonProperty("member")
    MEMBER_SERVICE("member"),
    @JsonProperty("history")
    HISTORY_SERVICE("history");

    private final String name;

    ServiceInfoType(String valueType) {
        this.name = valueType;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * JsonIgnore stops Jackson from writing these checks as properties when it serializes the
     * enum. Equality on an enum constant is identity.
     */
    @JsonIgnore
    public boolean isMemberServiceInfoType() {
        return this.equals(MEMBER_SERVICE);
    }

    @JsonIgnore
    public boolean isHistoryServiceInfoType() {
        return this.equals(HISTORY_SERVICE);
    }

    public String getName() {
        return name;
    }
}
