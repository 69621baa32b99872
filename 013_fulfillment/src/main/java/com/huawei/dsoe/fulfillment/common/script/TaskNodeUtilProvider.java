/*
 * Gives scripts a tree view over TaskNode objects: parent lookup, children filtered by resource
 * name, and property maps. Arguments arrive as plain Objects, so each method checks for null and
 * the expected type and answers with null or an empty collection instead of throwing. A TaskNode
 * without a parent resolves to the root NodeInstance of its context, which is why getProperty
 * accepts NodeInstance as well.
 */
package com.huawei.dsoe.fulfillment.common.script;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.plugincbb.fulfillmentprovider.ITaskNodeUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * TaskNode节点工具的提供者
 */
@Component
public class TaskNodeUtilProvider implements ITaskNodeUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskNodeUtilProvider.class);


    @Override
    public Object getParent(Object obj) {
        if (null == obj) {
            LOGGER.warn("obj is null");
            return null;
        }

        if (!(obj instanceof TaskNode)) {
            LOGGER.warn("obj is not TaskNode. {}", obj.getClass().getName());
            return null;
        }

        TaskNode taskNode = (TaskNode)obj;
        // A top-level node that has a context yields a NodeInstance rather than a TaskNode.
        // Without a context, the null parent is returned as is.
        if (null == taskNode.getParent() && null != taskNode.getContext()) {
            ServiceImplExt context = ((TaskNode)obj).getContext();
            return context.getNodeInstance(context.getRootNode());
        }

        return ((TaskNode)obj).getParent();
    }

    @Override
    public List<Object> getChildren(Object obj, String resourceType) {
        if (null == obj) {
            LOGGER.warn("obj is null");
            return Lists.newArrayList();
        }

        if (!(obj instanceof TaskNode)) {
            LOGGER.warn("obj is not TaskNode. {}", obj.getClass().getName());
            return Lists.newArrayList();
        }

        List<TaskNode> children = ((TaskNode)obj).getChildren();
        if (CollectionUtils.isEmpty(children)) {
            LOGGER.warn("children is empty. {}", obj.toString());
            return Lists.newArrayList();
        }
        // StringUtils.equals is null-safe, so a null resourceType matches only children whose
        // resource name is null. The result is a newly collected list.
        return children.stream().filter(childNode -> StringUtils.equals(childNode.getResourceName(), resourceType))
                .collect(Collectors.toList());
    }

    @Override
    public Map<String, Object> getProperty(Object obj) {
        if (null == obj) {
            LOGGER.warn("obj is null");
            return Maps.newHashMap();
        }
        if (obj instanceof TaskNode) {
            return ((TaskNode)obj).getPropertyMap();
        }
        // Covers the NodeInstance that getParent returns for a top-level node.
        if (obj instanceof NodeInstance) {
            return CastUtil.castMap(((NodeInstance)obj).getProperties());
        }
        LOGGER.warn("obj is not TaskNode or NodeInstance. {}", obj.getClass());
        return Maps.newHashMap();
    }
}
