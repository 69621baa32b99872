package com.huawei.dsoe.eca.dao.utils;

/**
 * DB 相关配置
 */
public interface DBConstant {
    /**
     * 数据库唯一标识
     */
    String DB_NAME = "dsoemanagementdb";
    
    /**
     * SQL语句查询列表的默认limit值
     */
    int DEFAULT_LIMIT = 100;
    
    /**
     * 事件类型: 事件
     */
    String TYPE_EVENT = "event";
    
    /**
     * 事件类型: 记录
     */
    String TYPE_RECORD = "record";
    
    /**
     * 排序方式: 降序
     */
    String SORT_TYPE_DESC = "desc";
    
    /**
     * 排序方式: 升序
     */
    String SORT_TYPE_ASC = "asc";
    
    /**
     * 排序字段类型: 基本数据类型(createTime, noti_time etc.)
     */
    String SORT_FIELD_TYPE_BASIC = "basic";
    
    /**
     * 排序字段类型: 事件索引表中的数据
     */
    String SORT_FIELD_TYPE_INDEX_EVENT = "index";
    
    /**
     * 事件主表
     */
    String EVENT_TABLE = "TBL_CLOSEDLOOP_EVENT";
    
    /**
     * 事件索引表
     */
    String EVENT_INDEX_TABLE = "TBL_CLOSEDLOOP_EVENT_INDEX";
    
    /**
     * 统计列表返回项: 数量
     */
    String STATISTICS_QUANTITY = "quantity";

    /**
     * 统计列表返回项: 统计值
     */
    String STATISTICS_VALUE = "statistics";
}
