/*
 * Implements IDSOEExtValidator's physical resource conflict check. It reads resource keys from
 * service metadata with JsonPathUtil and asks NodeRelationDao whether another service already
 * holds any of them.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.api.intf.IDSOEExtValidator;
import com.huawei.dsoe.dsoemanagementservice.dao.NodeRelationDao;
import com.huawei.dsoe.dsoemanagementservice.dao.po.ResNodeCheckPo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ServiceExternalValidator<br>
 *
 */
@Service
public class ServiceExternalValidator implements IDSOEExtValidator {

    @Autowired
    private NodeRelationDao nodeRelationDao;

    /**
     * 校验物理资源节点冲突方法实现
     * @param serviceID 当前服务ID
     * @param properties 服务元数据JsonNode
     * @param jsonPath 配置的json路径，在json文档中，根据path获取对应的值，path中不能包含*
     * @return 键值为冲突的物理资源路径，值为已占用该路径的服务名
     * @throws ServiceException 返回服务异常，将返回错误信息
     */
    @Override
    public Map<String, String> checkResourceNode(String serviceID, JsonNode properties,
        String jsonPath) throws ServiceException {
        Map<String, String> resMap = new HashMap<>();
        // Keys are the non-empty scalar values found under every comma-separated path in jsonPath.
        // An empty result means nothing to check, and an empty map means no conflict.
        List<String> keys = JsonPathUtil.queryByPathAsString(properties, jsonPath);
        if (CollectionUtils.isEmpty(keys)) {
            return resMap;
        }
        // The DAO returns a single record, so the map holds at most one conflicting key even when
        // several keys clash.
        ResNodeCheckPo resNode = nodeRelationDao.checkResNodeConflict(keys, serviceID);
        if (resNode != null) {
            resMap.put(resNode.getResNodeKey(), resNode.getServiceName());
        }
        return resMap;
    }
}
