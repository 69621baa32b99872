/*
 * Lets FreeMarker templates walk a task tree. The wrapped target is a TaskNode, a Map or any other
 * object. For a TaskNode, the key "parent" climbs to the parent node, or at the top to the
 * properties of the context's root node instance. "child" returns the children through
 * TaskNodeChildTemplateModel, and any other key reads the node's property map. Map values that are
 * TaskNodes are wrapped again, so navigation keeps working below a map, and rendering the model as
 * a string yields the node's properties as JSON.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.google.common.collect.Maps;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import freemarker.template.ObjectWrapper;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskNodeTemplateModel implements TemplateHashModel, TemplateScalarModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskNodeTemplateModel.class);

    private static final String PARENT = "parent";

    private static final String CHILD = "child";

    /**
     * Held as Object because a parent lookup can yield a Map of root-node properties instead of a
     * TaskNode.
     */
    private final Object target;

    private final ObjectWrapper wrapper;

    @Override
    public TemplateModel get(final String key) throws TemplateModelException {
        if (target instanceof TaskNode) {
            return getTaskNodeTemplateModel(key);
        } else if (target instanceof Map<?, ?>) {
            Map<?, ?> target2 = (Map<?, ?>)target;
            Object value = target2.get(key);
            // Rewrapping a TaskNode found in a map keeps the "parent" and "child" keys available
            // on it.
            if (value instanceof TaskNode) {
                return new TaskNodeTemplateModel(value, this.wrapper);
            } else {
                return wrapper.wrap(value);
            }
        } else {
            // For any other target, the wrapper's model for it is used as a hash and asked for the
            // key.
            TemplateHashModel hashModel = (TemplateHashModel)wrapper.wrap(target);
            return hashModel.get(key);
        }
    }

    private TemplateModel getTaskNodeTemplateModel(final String key) throws TemplateModelException {
        TaskNode taskNode = (TaskNode)this.target;
        // The reserved keys are checked first, so a property named "parent" or "child" can never
        // be read through this model.
        if (key.equals(PARENT)) {
            if (taskNode.getParent() == null) {
                if (taskNode.getContext() == null) {
                    LOGGER.warn("<PARENT> The parent member is null for: {}", taskNode.toString());
                } else {
                    return new TaskNodeTemplateModel(getContextNode(taskNode.getContext()), this.wrapper);
                }
                // Reached only when both parent and context are null; templates then see a missing
                // value.
                return null;
            } else {
                return new TaskNodeTemplateModel(taskNode.getParent(), this.wrapper);
            }
        } else if (key.equals(CHILD)) {
            return new TaskNodeChildTemplateModel(taskNode.getChildren(), this.wrapper);
        }
        
        Map<String, Object> propertyMap = taskNode.getPropertyMap();
        if (null == propertyMap) {
            LOGGER.warn("property is null. key: {}, {}", key, taskNode.toString());
            return null;
        }
        return wrapper.wrap(propertyMap.get(key));
    }

    private Map<?, ?> getContextNode(ServiceImplExt context) {
        NodeInstance rootNode = context.getNodeInstance(context.getRootNode());
        if (null == rootNode) {
            LOGGER.warn("rootNode {} not exist.", context.getRootNode());
            // An empty map keeps the parent lookup non-null when the root node is absent, so
            // templates see a node without properties.
            return Maps.newHashMap();
        }
        return (Map<?, ?>)rootNode.getProperties();
    }

    @Override
    public boolean isEmpty() throws TemplateModelException {
        // Always reports non-empty, even for an empty or null property map.
        return false;
    }

    @Override
    public String getAsString() throws TemplateModelException {
        if (target instanceof TaskNode) {
            TaskNode taskNode = (TaskNode)this.target;
            try {
                // 空值键值对需要保留在输出中，不能在转换时被忽略
                return JsonUtil.toJsonWithNull(taskNode.getPropertyMap());
            } catch (IllegalArgumentException e) {
                LOGGER.error("InnerServiceException occur" , e);
                return null;
            }
        }
        // Non-TaskNode targets, such as a root-property Map, have no string form here.
        return null;
    }

    public TaskNodeTemplateModel(final Object taskNode, final ObjectWrapper wrapper) {
        this.target = taskNode;
        this.wrapper = wrapper;
    }

    public Object getObj() {
        return target;
    }
}
