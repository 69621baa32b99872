/*
 * Reads each action's actionOnParent template for a non-ignored task, renders it, and expects
 * "resourceName/actionName". For each valid value it finds the nearest ancestor with that resource
 * name. It records an on-parent delegation carrying the ancestor's id and the action.
 * TaskOnParentApply later looks the parent up by that id and hands the task's work to it.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator.impl.proc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.template.ActionDescUtil;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.ITaskOnParentDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.TaskOnParentDelegation;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.TaskWrapperUtil;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.model.ActionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTaskOnParentDelegator implements ITaskOnParentDelegator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTaskIncludeDelegator.class);

    @Override
    public List<TaskOnParentDelegation> process(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper) throws ServiceException {
        return taskWrapper.isIgnored() ? Collections.emptyList() : procActionOnParent(taskWrapper, graphWrapper);
    }

    private List<TaskOnParentDelegation> procActionOnParent(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper) throws ServiceException {
        List<TaskOnParentDelegation> delegations = new ArrayList<>();
        // 检查actionOnParent
        for (String actionName : taskWrapper.getActionNames()) {
            // Yields an empty string when the action has no info or no actionOnParent, which
            // splits to an empty array and is skipped.
            String actionOnParentValue = getActionOnParentValue(taskWrapper, actionName, graphWrapper);
            // StringUtils.split drops empty tokens and returns null for null input: "vpc/create"
            // gives [vpc, create], while "vpc", "/create" and "a/b/c" do not give exactly two
            // parts and are skipped.
            String[] splits = StringUtils.split(actionOnParentValue, '/');
            if (ArrayUtils.isEmpty(splits) || splits.length != 2) {
                continue;
            }
            String parentResName = splits[0];
            String parentAction = splits[1];
            // The search starts at the direct parent, so the task itself is never matched.
            TaskNodeWrapper parentTask = getParentNode(taskWrapper, parentResName);
            if (parentTask == null) {
                LOGGER.warn("task {}:{} cannot find action {} on parent", taskWrapper, actionName, parentAction);
                continue;
            }
            delegations.add(new TaskOnParentDelegation(taskWrapper, parentTask.getId(), parentAction));
        }
        return delegations;
    }

    private String getActionOnParentValue(TaskNodeWrapper taskWrapper, String actionName, TaskGraphWrapper graphWrapper) throws ServiceException {
        ActionInfo actionInfo = ResourceUtil.getActionInfo(actionName, TaskWrapperUtil.unwrap(taskWrapper));
        if (actionInfo == null || actionInfo.getActionOnParent() == null) {
            return "";
        }
        // 处理freemaker模板
        TaskNode taskNode = TaskWrapperUtil.unwrap(taskWrapper);
        Message message = TaskWrapperUtil.unwrap(graphWrapper);
        // Parameters come from the unwrapped task node and message, the same inputs the group
        // delegator uses for its templates.
        Map<String, Object> paras = ActionDescUtil.constructFreemarkerParas(taskNode, message);
        return ParamUtil.parseTemplate(actionInfo.getActionOnParent(), paras);
    }

    /**
     * Recurses upward and returns the first ancestor whose resource name equals the given one, or
     * null once past the root.
     */
    private TaskNodeWrapper getParentNode(TaskNodeWrapper taskNode, String resourceName) {
        TaskNodeWrapper parentNode = taskNode.getParent();
        if (parentNode == null) {
            return null;
        }
        if (StringUtils.equals(resourceName, parentNode.getResourceName())) {
            return parentNode;
        } else {
            return getParentNode(parentNode, resourceName);
        }
    }
}
