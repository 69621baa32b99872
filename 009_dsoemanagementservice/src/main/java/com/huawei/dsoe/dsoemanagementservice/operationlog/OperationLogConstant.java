/*
 * Holds resource-bundle keys for log labels and punctuation, plus the string keys of the operator
 * info map used by the log writer.
 */
package com.huawei.dsoe.dsoemanagementservice.operationlog;

/**
 * Operation Log 各种常量定义
 *
 */
public interface OperationLogConstant {

    /**
     *用于表示操作策略的字符串
     */
    String POLICY = "policy";

    // 样式常量定义
    String DOT = "dsoemanagement.log.dot";

    String COLON = "dsoemanagement.log.colon";

    /**
     * The platform line separator, not a resource key, so detail lines break in the local
     * operating system's style.
     */
    String WRAP = System.lineSeparator();

    String OPERATE_LOG = "dsoemanagement.log.";

    String SERVICE_NAME_FIELD = "dsoemanagement.log.service_name";

    String SERVICE_ID_FIELD = "dsoemanagement.log.service_id";

    String MEMBER_SERVICE_NAME_FIELD = "dsoemanagement.log.memberservice_name";

    String MEMBER_SERVICE_ID_FIELD = "dsoemanagement.log.memberservice_id";

    /*
     * 需要填充domain的KEY
     */
    String TERMINAL_IP = "terminalIP";
    /**
     * Keys of the operator info map; their values are filled from the request and from service
     * lookups.
     */
    String OPERATOR = "operator";
    String LOG_LEVEL = "logLevel";
    String TARGET_OBJECT = "targetObj";
    String SERVICE_ID_INFO= "serviceIdInfo";
    String SERVICE_NAME_INFO = "serviceNameInfo";
    String SERVICE_NEWNAME_INFO = "serviceNewNameInfo";
    String MEMBERSERVICE_ID_INFO = "memberServiceIdInfo";
    String MEMBERSERVICE_NAME_INFO = "memberServiceNameInfo";
}
