package com.huawei.dsoe.dsoemanagementservice.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.dsoemanagementservice.api.intf.IDSOEExtValidator;

import java.util.Map;

/**
 * 和校验相关的工具类
 * 提供了访问IDSOEExtValidator实例的能力
 * 只能访问 checkResourceNode 操作。
 */
public final class DSOEValidator {
    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private DSOEValidator(){}

    /**
     * 扩展子服务的资源校验
     * @param serviceID   子服务类型
     * @param properties  资源节点的部分json串
     * @param jsonPath   资源（如$.X_sites）或属性相对root节点的路径（如 $.X_sites.deviceName）
     * @return 成功返回null，失败返回错误信息（任意串）
     */
    public static Map<String, String> checkResourceNode(String serviceID, JsonNode properties, String jsonPath) throws ServiceException {
        // The validator bean is looked up on every call rather than held in a field, so whichever
        // IDSOEExtValidator is registered in the Spring context at call time does the check.
        return SpringContextUtil.getBean(IDSOEExtValidator.class).checkResourceNode(serviceID, properties, jsonPath);
    }

}
