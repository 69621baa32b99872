/*
 * Maps each recover-flow sub-type constant to the string tag stored under the "subType" key of a
 * type map. getSubType reads that tag, and each static is* check compares it against one
 * constant's tag.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.enums;

import java.util.Map;

public enum BatchRecoverFlowSubType {
    /**
     * 根对象请求参数
     */
    ROOT_REQUEST_SERVICE("rootReqPara"),

    /**
     * 成员对象，新增请求参数
     */
    CREATE_MEMBER_REQUEST_SERVICE("createMember"),

    /**
     * 成员对象，更新请求参数
     */
    UPDATE_MEMBER_REQUEST_SERVICE("updateMember");

    public static final String SUB_TYPE = "subType";

    private final String name;

    /**
     * The comparison starts from the constant, so a null or unknown type gives false instead of
     * throwing.
     */
    public static boolean isRootSubType(String type) {
        return ROOT_REQUEST_SERVICE.getName().equals(type);
    }

    public static String getSubType(Map<String, String> typeMap) {
        return typeMap.get(SUB_TYPE);
    }

    public static boolean isCreateMemberRequestSubType(String type) {
        return CREATE_MEMBER_REQUEST_SERVICE.getName().equals(type);
    }

    public static boolean isUpdateMemberRequestSubType(String type) {
        return UPDATE_MEMBER_REQUEST_SERVICE.getName().equals(type);
    }

    BatchRecoverFlowSubType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
