/*
 * Exposes a list of task nodes to FreeMarker both as a sequence and as a hash, sharing the
 * ObjectWrapper given by the parent node model. Index access wraps one node in a
 * TaskNodeTemplateModel. Key access collects every node whose resource name equals the key, so a
 * key yields a list of matches (possibly empty) rather than a single node.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.huawei.dsoe.fulfillment.model.TaskNode;

import freemarker.template.ObjectWrapper;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateSequenceModel;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 子节点模板类
 *
 */
public class TaskNodeChildTemplateModel implements TemplateHashModel, TemplateSequenceModel {
    private final List<TaskNode> nodes;

    private final ObjectWrapper wrapper;

    @Override
    public TemplateModel get(final String key) throws TemplateModelException {
        // Nodes with a null resource name never match, whatever the key.
        return wrapper.wrap(
            nodes.stream().filter(item -> null != item.getResourceName() && item.getResourceName().equals(key))
                .map(item -> new TaskNodeTemplateModel(item, wrapper)).collect(Collectors.toList()));
    }

    @Override
    public TemplateModel get(final int index) throws TemplateModelException {
        // An index outside the list makes List.get throw IndexOutOfBoundsException.
        return new TaskNodeTemplateModel(nodes.get(index), wrapper);
    }

    @Override
    public boolean isEmpty() throws TemplateModelException {
        return nodes.isEmpty();
    }

    @Override
    public int size() throws TemplateModelException {
        return nodes.size();
    }

    public TaskNodeChildTemplateModel(final List<TaskNode> nodes, final ObjectWrapper wrapper) {
        this.nodes = nodes;
        this.wrapper = wrapper;
    }
}
