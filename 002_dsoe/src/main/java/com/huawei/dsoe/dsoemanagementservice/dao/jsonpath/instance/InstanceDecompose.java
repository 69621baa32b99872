package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.InstanceInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ModelSchema;

/**
 * ImplDecomposeImpl fetches this bean from the Spring context and always passes requiredParams
 * true.
 */
public interface InstanceDecompose {
    /**
     * 根据指定的模型描述，实例属性描述解析出索引数据等信息
     *
     * @param modelId 模型描述
     * @param instanceRootInfo 模型实例信息
     * @param jsonNode 模型属性
     * @param requiredParams 解析标志
     * @return 解析得到的索引数据
     * @throws ServiceException 解析过程中存在异常信息
     */
    InstanceInfo decompose(ModelSchema modelId, InstanceRootInfo instanceRootInfo, JsonNode jsonNode,
            boolean requiredParams) throws ServiceException;
}
