/*
 * Enumerates the kinds of service fields, each paired with the lower-case name returned by
 * getName.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.field;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 服务字段类型枚举
 */
public enum ServiceFieldType {
    /**
     * 服务实现字段
     */
    IMPL_FIELD("impl"),

    /**
     * 实现基础字段
     */
    IMPL_BASIC_FIELD("impl_basic"),

    /**
     * 基础字段
     */
    BASIC_FIELD("basic"),

    /**
     * 意图字段
     */
    INTENT_FIELD("intent"),

    /**
     * 成员服务基础字段
     */
    MEMBER_BASIC_FIELD("member_basic");

    private final String name;

    @JsonIgnore
    public boolean isBasicFieldType() {
        // Compares by name, so both the plain and the member basic kinds count as basic.
        return BASIC_FIELD.getName().equals(this.name) || MEMBER_BASIC_FIELD.getName().equals(this.name);
    }

    /**
     * String form of the same test; a null or unknown string yields false.
     */
    public static boolean isBasicFieldType(String serviceFieldType) {
        return MEMBER_BASIC_FIELD.getName().equals(serviceFieldType) || BASIC_FIELD.getName().equals(serviceFieldType);
    }

    /**
     * Picks the basic kind for a service: member services get member_basic, all others get basic.
     */
    public static ServiceFieldType getBasicServiceFieldType(boolean isMemberService) {
        return isMemberService ? MEMBER_BASIC_FIELD : BASIC_FIELD;
    }

    ServiceFieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
