package com.huawei.dsoe.dsoemanagementservice.api.intf;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Map;

/**
 * 给扩展子服务提供校验接口，供外部扩展插件实现处理逻辑
 */
public interface IDSOEExtValidator {
    /**
     * 扩展子服务的资源校验
     * @param l2SubServiceId   子服务类型
     * @param resource  资源节点的部分json串
     * @param keyPath   资源（如$.X_sites）或属性相对root节点的路径（如 $.X_sites.deviceName）
     * @return 成功返回null，失败返回错误信息（任意串）
     */
    Map<String, String> checkResourceNode(String l2SubServiceId, JsonNode resource, String keyPath) throws ServiceException;
}
