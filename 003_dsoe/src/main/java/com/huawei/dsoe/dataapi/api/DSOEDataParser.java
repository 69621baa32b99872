/*
 * Reads values out of a conversion context by JSON path. Sources are the service info's properties
 * or attributes, the root service info's properties, and node instances chosen by id or by node
 * type. For node reads, DSOEDataEditorHelper.getOperateImpl chooses the implementation whose node
 * map is searched, and isSameNodeType decides type matches. Missing containers and unknown ids
 * give null, or an empty list or map, instead of a value. Results are cast unchecked to the
 * caller's type parameter, so a type mismatch surfaces where the caller uses the value.
 */
package com.huawei.dsoe.dataapi.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.baize.resource.jpath.JPathHelper;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.helper.DSOEDataEditorHelper;
import com.huawei.dsoe.dataapi.jsonpath.JsonPathOption;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.implementation.ServiceImplementation;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 数据解析器
 */
public class DSOEDataParser {
    /**
     * 通过节点类型获取节点ID列表
     *
     * @param ctx 转换上下文
     * @param nodeType 节点类型
     * @return 节点ID列表
     */
    public List<String> getNodeIdListByNodeType(ApiDataContext ctx, String nodeType) {
        // A null context or empty type returns a new empty list instead of null, so callers can
        // iterate or add to the result without a check.
        if (null == ctx || StringUtils.isEmpty(nodeType)){
            return Lists.newArrayList();
        }
        
        List<String> nodeIdList = Lists.newArrayList();
        // A null implementation or empty node map yields an empty list.
        ServiceImplementation serviceImpl = DSOEDataEditorHelper.getOperateImpl(ctx);
        if (null == serviceImpl || MapUtils.isEmpty(serviceImpl.getNodes())) {
            return nodeIdList;
        }
        // Ids are collected in the node map's iteration order. For example, with nodes a:X, b:Y,
        // c:X and nodeType X, the list holds a and c.
        serviceImpl.getNodes().entrySet().stream().forEach(nodeInstanceEntry->{
            String nodeId = nodeInstanceEntry.getKey();
            NodeInstance curNodeInstance = nodeInstanceEntry.getValue();
            if (DSOEDataEditorHelper.isSameNodeType(curNodeInstance.getType(), nodeType)){
                nodeIdList.add(nodeId);
            }
        });

        return nodeIdList;
    }

    /**
     * 业务模型properties信息获取
     * @param ctx       转换上下文
     * @param jsonPath  待读取的路径
     * @throws ServiceException 未捕获异常
     */
    public <T> T getServiceInfoProp(ApiDataContext ctx, String jsonPath)
            throws ServiceException {
        // An empty path returns null before the context is examined.
        if (StringUtils.isEmpty(jsonPath)) {
            return null;
        }
        Object serviceProp = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getProperties)
            .orElse(null);
        if (null == serviceProp) {
            return null;
        }

        // The cast to T is unchecked and erased at runtime, so a wrong T only fails where the
        // caller assigns or uses the result.
        return (T)JPathHelper.compile(jsonPath).read(serviceProp,
                JsonPathOption.CONFIG_INGORE_EXCEPTION);
    }


    /**
     * 业务模型的attribute信息获取
     * @param ctx  转换上下文
     * @param jsonPath   读取的路径
     * @throws ServiceException 未捕获异常
     */
    public <T> T getServiceInfoAttr(ApiDataContext ctx, String jsonPath)
            throws ServiceException {
        if (StringUtils.isEmpty(jsonPath)) {
            return null;
        }
        Object serviceAttr = Optional.ofNullable(ctx)
            .map(ApiDataContext::getServiceInfo)
            .map(ServiceDetailInfo::getAttributes)
            .orElse(null);
        if (null == serviceAttr) {
            return null;
        }
        // Same read as getServiceInfoProp, but against the attributes object.
        return (T)JPathHelper.compile(jsonPath).read(serviceAttr,
                JsonPathOption.CONFIG_INGORE_EXCEPTION);
    }

    /**
     * 根业务模型properties信息获取
     * @param ctx  转换上下文
     * @param jsonPath   待读取的路径
     * @throws ServiceException 未捕获异常
     */
    public <T> T getRootServiceInfoProp(ApiDataContext ctx, String jsonPath)throws ServiceException {
        if (StringUtils.isEmpty(jsonPath)) {
            return null;
        }
        // Reads from the root service info instead of the current one; otherwise it behaves like
        // getServiceInfoProp.
        Object rootServiceProp = Optional.ofNullable(ctx)
            .map(ApiDataContext::getRootServiceInfo)
            .map(ServiceDetailInfo::getProperties)
            .orElse(null);
        if (null == rootServiceProp) {
            return null;
        }
        return (T)JPathHelper.compile(jsonPath).read(rootServiceProp,
                JsonPathOption.CONFIG_INGORE_EXCEPTION);
    }


    /**
     * 通过nodeId获取某个节点的properties信息
     * @param ctx       转换上下文
     * @param nodeId  节点ID
     * @param jsonPath   待读取的路径
     * @throws ServiceException 未捕获异常
     */

    public <T> T getNodeInfoPropByNodeId(ApiDataContext ctx, String nodeId,
        String jsonPath) throws ServiceException {
        // A null implementation, an empty node map or an unknown id leaves nodeInstance null, and
        // the method returns null.
        ServiceImplementation serviceImpl = DSOEDataEditorHelper.getOperateImpl(ctx);
        NodeInstance nodeInstance = getTargetNodeInstanceModel(serviceImpl, nodeId);
        // A node that exists but has no properties also returns null without the path being read.
        if (null != nodeInstance && null != nodeInstance.getProperties()) {
            return (T)JPathHelper.compile(jsonPath).read(nodeInstance.getProperties(),
                    JsonPathOption.CONFIG_INGORE_EXCEPTION);
        }
        return null;
    }

    /**
     * 通过nodeId获取某个节点的attributes信息
     * @param ctx  转换上下文
     * @param nodeId  节点ID
     * @param jsonPath   读取的路径
     * @throws ServiceException 未捕获异常
     */
    public <T> T getNodeInfoAttrByNodeId(ApiDataContext ctx, String nodeId,
        String jsonPath) throws ServiceException {
        ServiceImplementation serviceImpl = DSOEDataEditorHelper.getOperateImpl(ctx);
        NodeInstance nodeInstance = getTargetNodeInstanceModel(serviceImpl, nodeId);
        if (null != nodeInstance && null != nodeInstance.getAttributes()) {
            return (T)JPathHelper.compile(jsonPath).read(nodeInstance.getAttributes(),
                    JsonPathOption.CONFIG_INGORE_EXCEPTION);
        }
        return null;
    }

    /**
     * 节点属性通过节点类型获取，返回结构为key:节点id value:读取到的对象
     * @param ctx  转换上下文
     * @param nodeType  节点类型
     * @param jsonPath   读取的路径
     * @throws ServiceException 未捕获异常
     */
    public <T> Map<String, T> getNodeInfoPropByNodeType(ApiDataContext ctx,String nodeType, String jsonPath) throws ServiceException{
        return getNodeInfoPropOrAttribute(ctx, true, nodeType, jsonPath);
    }

    /**
     * 节点的attributes通过节点类型获取，返回结构为key:节点id value:读取到的对象
     * @param ctx  转换上下文
     * @param nodeType  节点类型
     * @param jsonPath   读取的路径
     * @throws ServiceException 未捕获异常
     */
    public <T> Map<String, T> getNodeInfoAttrByNodeType(ApiDataContext ctx,String nodeType, String jsonPath) throws ServiceException{
        return getNodeInfoPropOrAttribute(ctx, false, nodeType, jsonPath);
    }

    /**
     * Shared by the two by-type getters, with isProp choosing properties or attributes. Nodes
     * whose container is null, or whose read returns null, are left out of the map. For three
     * matching nodes where one has null properties and another reads null at the path, the map
     * holds one entry.
     */
    private <T> Map<String, T> getNodeInfoPropOrAttribute(ApiDataContext ctx,boolean isProp,String nodeType, String jsonPath){
        Map<String, T> nodeInfoMap = Maps.newHashMap();
        ServiceImplementation serviceImplementation = DSOEDataEditorHelper.getOperateImpl(ctx);
        if (serviceImplementation == null || MapUtils.isEmpty(serviceImplementation.getNodes())) {
            return nodeInfoMap;
        }

        Map<String, NodeInstance> nodeInstanceMap = serviceImplementation.getNodes();
        List<String> nodeIds = getTargetNodeInstanceIds(nodeInstanceMap, nodeType);
        for (String nodeId : nodeIds) {
            // get(nodeId) returns a node here because nodeIds came from this same map's keys, and
            // the type filter already dereferenced each value.
            Object curPropOrAttribute = isProp ? nodeInstanceMap.get(nodeId).getProperties() : nodeInstanceMap.get(nodeId).getAttributes();
            if (null == curPropOrAttribute) {
                continue;
            }

            // The path is compiled again for every matching node.
            T curObject = (T)JPathHelper.compile(jsonPath).read(curPropOrAttribute,
                JsonPathOption.CONFIG_INGORE_EXCEPTION);

            if (null == curObject) {
                continue;
            }
            
            nodeInfoMap.put(nodeId, curObject);
        }
        return nodeInfoMap;

    }

    
    /**
     * Returns null for a null implementation, an empty node map or an id not found in the map.
     */
    private NodeInstance getTargetNodeInstanceModel(ServiceImplementation serviceImpl,
        String nodeId) {
        if (null == serviceImpl || MapUtils.isEmpty(serviceImpl.getNodes())) {
            return null;
        }
        return serviceImpl.getNodes().get(nodeId);
    }



    /**
     * 选出与节点类型匹配的节点ID
     */
    private List<String> getTargetNodeInstanceIds(Map<String, NodeInstance> nodeInstanceMap,
        String nodeType) {
        // Same type filter as getNodeIdListByNodeType, but it takes the node map directly. The
        // list returned is always new, and it is empty for an empty or null map.
        List<String> nodeInstanceIdList = Lists.newArrayList();
        if (MapUtils.isEmpty(nodeInstanceMap)) {
            return nodeInstanceIdList;
        }

        nodeInstanceMap.entrySet().stream().forEach(nodeEntry->{
            String nodeId = nodeEntry.getKey();
            NodeInstance nodeInstance = nodeEntry.getValue();
            String curNodeType = nodeInstance.getType();
            if (DSOEDataEditorHelper.isSameNodeType(curNodeType, nodeType)) {
                nodeInstanceIdList.add(nodeId);
            }
        });
        return nodeInstanceIdList;
    }
}
