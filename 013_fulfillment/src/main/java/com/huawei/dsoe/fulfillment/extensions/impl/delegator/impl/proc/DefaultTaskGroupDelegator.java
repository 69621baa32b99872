/*
 * Finds the groups a task's actions belong to and turns each into a group delegation. Each
 * action's group template is rendered with Freemarker parameters built from the task node and the
 * message. The result is split into a group name and an optional bracketed flag. Ignored tasks,
 * tasks without actions and blank rendered values yield nothing. Two actions of one task resolving
 * to the same group name raise an InnerServiceException.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator.impl.proc;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.template.ActionDescUtil;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.ITaskGroupDelegator;
import com.huawei.dsoe.fulfillment.extensions.delegator.proc.TaskGroupDelegation;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.TaskWrapperUtil;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.respkg.model.ActionInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTaskGroupDelegator implements ITaskGroupDelegator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTaskGroupDelegator.class);
    /**
     * Group 1 takes the text before the first '[' and group 3 what lies inside the brackets, e.g.
     * "db[primary]" gives name "db" and flag "primary"; the greedy inner part makes "a[b][c]" give
     * flag "b][c".
     */
    private static final Pattern PATTERN = Pattern.compile("([^\\[]*)(\\[(.+)])");
    private static final int GROUP_NAME = 1;
    private static final int GROUP_FLAG = 3;

    @Override
    public List<TaskGroupDelegation> process(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper) throws ServiceException {
        return taskWrapper.isIgnored() ? Collections.emptyList() : parseActionGroup(taskWrapper, graphWrapper);
    }

    private List<TaskGroupDelegation> parseActionGroup(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper) throws ServiceException {
        // The map is a HashMap, so delegations come out in no defined order rather than in action
        // order.
        Map<String, String> groupActionNameMap = getActionGroup(taskWrapper, graphWrapper);
        if (MapUtils.isEmpty(groupActionNameMap)) {
            return Collections.emptyList();
        }

        List<TaskGroupDelegation> delegations = new ArrayList<>();
        // 收集数据
        for (Map.Entry<String, String> groupEntry : groupActionNameMap.entrySet()) {
            String groupName = groupEntry.getKey();
            String groupFlag = groupEntry.getValue();
            // The flag is null when the rendered value had no bracketed part.
            delegations.add(new TaskGroupDelegation(taskWrapper, groupName, groupFlag));
        }
        return delegations;
    }

    private Map<String, String> getActionGroup(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper) throws ServiceException {
        if (CollectionUtils.isEmpty(taskWrapper.getActionNames())) {
            return Collections.emptyMap();
        }
        // Parameters are built once and reused for every action's template.
        Map<String, Object> paras = getFreemarkerParas(taskWrapper, graphWrapper);
        Map<String, String> groupMap = new HashMap<>();
        for (String actionName : taskWrapper.getActionNames()) {
            ActionInfo actionInfo = ResourceUtil.getActionInfo(actionName, TaskWrapperUtil.unwrap(taskWrapper));
            if (actionInfo != null && actionInfo.getGroup() != null) {
                String groupValue = ParamUtil.parseTemplate(actionInfo.getGroup(), paras);
                if (StringUtils.isBlank(groupValue)) {
                    continue;
                }
                LOGGER.info("group: {}, value: {}, {}", actionInfo.getGroup(), groupValue, taskWrapper);

                Pair<String, String> groupInfo = getGroupInfo(groupValue);
                // A value such as "[primary]" matches with an empty name and is skipped here.
                if (groupInfo == null || StringUtils.isBlank(groupInfo.getKey())) {
                    continue;
                }
                // A group name may appear only once per task; a second action rendering the same
                // name aborts processing with an error.
                if (groupMap.containsKey(groupInfo.getKey())) {
                    String msg = MessageFormat.format("group {0} already exist, value: {1}", actionInfo.getGroup(), groupValue);
                    LOGGER.error("{} : {}", msg, taskWrapper);
                    throw new InnerServiceException("fulfillment.inner_process.failed", new String[] {msg});
                }
                groupMap.put(groupInfo.getKey(), groupInfo.getValue());
            }
        }
        return groupMap;
    }

    private Map<String, Object> getFreemarkerParas(TaskNodeWrapper taskWrapper, TaskGraphWrapper graphWrapper) {
        TaskNode taskNode = TaskWrapperUtil.unwrap(taskWrapper);
        Message message = TaskWrapperUtil.unwrap(graphWrapper);
        return ActionDescUtil.constructFreemarkerParas(taskNode, message);
    }

    /**
     * Uses find rather than a full match; a value with no bracketed part, e.g. "db", becomes name
     * "db" with a null flag.
     */
    private Pair<String, String> getGroupInfo(String result) {
        if (StringUtils.isBlank(result)) {
            return null;
        }
        Matcher match = PATTERN.matcher(result);
        if (match.find()) {
            return Pair.of(match.group(GROUP_NAME), match.group(GROUP_FLAG));
        } else {
            return Pair.of(result, null);
        }
    }

}
