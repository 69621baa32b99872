/*
 * Holds the database table names used by the service data access layer, as string constants
 * grouped by kind of data.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.field;

/**
 * 表/字段类型常量
 */
public final class FieldTypeConstant {

    // ==================================================
    // 服务相关表名称
    // ==================================================

    public static final String TBL_SERVICE = "tbl_service";

    public static final String TBL_MEMBER_SERVICE = "tbl_member_service";

    public static final String TBL_SERVICE_SPECIAL_INDEX = "tbl_service_special_index";

    /**
     * Index tables come in three variants by the kind of indexed value: integer, UUID, and string,
     * the last named with a 255 suffix.
     */
    public static final String TBL_SERVICE_INDEX_INT = "tbl_service_index_int";

    public static final String TBL_SERVICE_INDEX_UUID = "tbl_service_index_uuid";

    public static final String TBL_SERVICE_INDEX_STR = "tbl_service_index_str_255";

    // ==================================================
    // 服务节点相关表名称
    // ==================================================
    public static final String TBL_IMPL_FULFILL_NODE = "tbl_impl_fulfill_node";

    /**
     * Fulfill node index tables use the same int, UUID and str_255 split as the service index
     * tables, with no uncommitted counterpart in this class.
     */
    public static final String TBL_IMPL_FULFILL_NODE_INDEX_INT = "tbl_impl_fulfill_node_index_int";

    public static final String TBL_IMPL_FULFILL_NODE_INDEX_UUID = "tbl_impl_fulfill_node_index_uuid";

    public static final String TBL_IMPL_FULFILL_NODE_INDEX_STR = "tbl_impl_fulfill_node_index_str_255";

    // ==================================================
    // 未提交服务相关表名称
    // ==================================================

    public static final String TBL_UNCOMMITTED_SERVICE = "tbl_uncommitted_service";

    /**
     * Each uncommitted table name equals its committed counterpart with "uncommitted_" inserted
     * after "tbl_".
     */
    public static final String TBL_UNCOMMITTED_MEMBER_SERVICE = "tbl_uncommitted_member_service";

    public static final String TBL_UNCOMMITTED_SERVICE_SPECIAL_INDEX = "tbl_uncommitted_service_special_index";

    public static final String TBL_UNCOMMITTED_SERVICE_INDEX_INT = "tbl_uncommitted_service_index_int";

    public static final String TBL_UNCOMMITTED_SERVICE_INDEX_UUID = "tbl_uncommitted_service_index_uuid";

    public static final String TBL_UNCOMMITTED_SERVICE_INDEX_STR = "tbl_uncommitted_service_index_str_255";

    // ==================================================
    // 服务统计相关表名称
    // ==================================================

    public static final String TBL_SERVICE_STAT_SPECIAL_INDEX = "tbl_service_statistics_special_index";

    /**
     * Statistics special index tables follow the same committed and uncommitted pairing as the
     * service tables.
     */
    public static final String TBL_UNCOMMITTED_SERVICE_STAT_SPECIAL_INDEX =
            "tbl_uncommitted_service_statistics_special_index";

    // ==================================================
    // 服务设计节点相关表名称
    // ==================================================

    public static final String TBL_IMPL_DESIGNED_NODE_INDEX_INT = "TBL_IMPL_DESIGNED_NODE_INDEX_INT";

    /**
     * Unlike the other constants, the designed node index names are written in upper case,
     * including the STR_255 suffix.
     */
    public static final String TBL_IMPL_DESIGNED_NODE_INDEX_UUID = "TBL_IMPL_DESIGNED_NODE_INDEX_UUID";

    public static final String TBL_IMPL_DESIGNED_NODE_INDEX_STR = "TBL_IMPL_DESIGNED_NODE_INDEX_STR_255";
    
    /**
     * Private constructor: the class only carries constants and is not meant to be instantiated.
     */
    private FieldTypeConstant() {

    }
}
