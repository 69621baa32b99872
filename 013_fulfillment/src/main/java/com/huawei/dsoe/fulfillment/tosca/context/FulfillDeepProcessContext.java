/*
 * A function execution context that lets expression functions look up node instances by node id in
 * a map given at construction. The constructor stores that map reference, so lookups see later
 * changes to it and to its instances. The attribute lookup creates and stores an empty map when a
 * node has no attributes, so callers always get the node's own writable map. Both task lookups log
 * an error and throw ExceptionWithJsonPath for an unknown id.
 */
package com.huawei.dsoe.fulfillment.tosca.context;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 响应包扩展函数执行上下文
 *
 */
public class FulfillDeepProcessContext extends FuncExecuteContext {

    private final static Logger LOGGER = LoggerFactory.getLogger(FulfillDeepProcessContext.class);

    /**
     * 请求包nodeInstance
     */
    private final Map<String, NodeInstance> nodeInstances;


    /**
     * Keeps the caller's map itself rather than a copy, so every lookup reads the caller's current
     * entries.
     */
    public FulfillDeepProcessContext(Map<String, NodeInstance> nodeInstances) {
        this.nodeInstances = nodeInstances;
    }

    /**
     * 获取任务信息
     *
     * @param id id
     * @return 是该node对应的NodeInstance
     */
    public NodeInstance getNodeInstance(String id){
        // Returns null for an unknown id, unlike the two task lookups below, which throw.
        return nodeInstances.get(id);
    }


    /**
     * 获取节点任务输出属性，找不到节点实例时抛出异常
     *
     * @param nodeId 任务实例ID
     * @return 任务输出属性
     * @throws ExceptionWithJsonPath if error occurs
     */
    public Object getTaskAttributesById(String nodeId) throws ExceptionWithJsonPath {
        NodeInstance nodeInstance = this.nodeInstances.get(nodeId);
        if (null != nodeInstance) {
            if (nodeInstance.getAttributes() == null) {
                // The new map is stored on the node before it is returned, so anything a function
                // writes into the result lands on the node instance.
                nodeInstance.setAttributes(new HashMap<>());
            }
            return nodeInstance.getAttributes();
        } else {
            String errInfo = String.format(Locale.ENGLISH, "can't find node instance %s", nodeId);
            LOGGER.error(errInfo);
            throw new ExceptionWithJsonPath(errInfo);
        }
    }

    /**
     * 获取节点属性
     * @param nodeId 任务实例id
     * @return tosca属性
     * @throws ExceptionWithJsonPath 处理异常
     */
    public Object getTaskPropertiesById(String nodeId) throws ExceptionWithJsonPath {
        NodeInstance nodeInstance = this.nodeInstances.get(nodeId);
        if (nodeInstance != null){
            // Properties are returned as they are, null included; unlike attributes, no empty
            // default is created.
            return nodeInstance.getProperties();
        } else {
            String errInfo = String.format(Locale.ENGLISH, "can't get node instance %s", nodeId);
            LOGGER.error(errInfo);
            throw new ExceptionWithJsonPath(errInfo);
        }
    }
}
