package com.huawei.dsoe.cbb.exception;

/**
 * exception错误码，用于管理服务中的错误码信息
 */
public interface ExceptionErrorCode {
    /**
     * 数据库异常
     */
    String OPERATE_DB_FAILED = "dsoemanagementservice.service.operate_db_failed";
}
