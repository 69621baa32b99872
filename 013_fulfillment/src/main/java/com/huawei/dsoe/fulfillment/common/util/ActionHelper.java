/*
 * Resolves which resource-package actions to run for a task node. getAction validates the action
 * description, narrows the list with ActionConditionFilter and returns the first candidate of the
 * requested type. When there is no candidate it returns null or throws, depending on the node type
 * and the exceptionWarn flag. getUpdateAction also rejects changes to unchangeable properties,
 * drops excluded properties, keeps candidates whose property patterns match a remaining changed
 * property, and sorts them by order. Property pattern matching is delegated to ActionUpdateHelper.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.enums.ResourceNodeTypeEnum;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.respkg.model.ActionInfo;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public final class ActionHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionHelper.class);
    /**
     * Order given to matched update actions whose order is negative, so they sort after orders 0
     * through 9 and together with an explicit 10.
     */
    private static final int DEFAULT_ORDER = 10;

    private ActionHelper() {

    }

    /**
     * 获取指定类型的Action
     *
     * @param actionDesc 资源包Action定义
     * @param type Action类型
     * @param taskNode 当前节点对象
     * @param message 当前工单消息体
     * @return action
     * @throws ServiceException InnerServiceException
     */
    public static ActionInfo getAction(ActionDesc actionDesc, String type, TaskNode taskNode, Message message)
            throws ServiceException {
        // 入参校验
        validateAction(actionDesc, type, taskNode);

        List<ActionInfo> actionInfos = actionDesc.getActions();

        // validateAction has already ensured the list is non-empty, so the filter returns a list
        // rather than null. That list holds only exact type matches, so the case-insensitive check
        // in getActionByOnlyType takes its first entry.
        List<ActionInfo> candidate = ActionConditionFilter.getCandidateActions(actionInfos, type, taskNode, message);

        return getActionByOnlyType(actionDesc, type, candidate, taskNode.getResourceInfo());
    }

    /**
     * 获取用于更新的Action
     *
     * @param actionDesc Action策略
     * @param taskNode 当前节点
     * @param message 当前工单消息体
     * @return 匹配变更属性的Action列表
     * @throws ServiceException InnerServiceException
     */
    public static List<ActionInfo> getUpdateAction(ActionDesc actionDesc, TaskNode taskNode, Message message)
            throws ServiceException {
        String type = TaskActionType.UPDATE.getValue();

        // 入参校验
        validateAction(actionDesc, type, taskNode);

        // 校验变更的属性是否包含不可变更属性
        List<String> properties = taskNode.getChangedProperties();
        // The unchangeable check runs before exclusion, so a change to an unchangeable property
        // fails even if that property is also excluded.
        checkChangedProperties(actionDesc.getUnchangeable(), properties, taskNode);

        List<ActionInfo> actionInfos = actionDesc.getActions();

        List<ActionInfo> candidate = ActionConditionFilter.getCandidateActions(actionInfos, type, taskNode, message);

        List<ActionInfo> resultActionInfoList = Lists.newArrayListWithCapacity(candidate.size());

        // 剔除excludeProperties
        ActionUpdateHelper.removeExcludeProperties(properties, actionDesc.getExcludes());
        // When every changed property is excluded, an empty list is returned without consulting
        // exceptionWarn.
        if (CollectionUtils.isEmpty(properties)) {
            LOGGER.warn("all properties are excluded.");
            return resultActionInfoList;
        }

        // An action is kept when any remaining changed property matches any of its property
        // patterns, or when its patterns include '*'.
        for (ActionInfo actionInfo : candidate) {
            if (ActionUpdateHelper.compareList(actionInfo.getProperties(), properties)) {
                resultActionInfoList.add(actionInfo);
            }
        }

        // 未命中Action，且配置要求告警
        if (CollectionUtils.isEmpty(resultActionInfoList) && actionDesc.isExceptionWarn()) {
            String reason = "Can not find match properties in Actions. The changed properties: " + properties;
            throw new InnerServiceException("fulfillment.get_action.failed",
                    new String[]{taskNode.getResourceInfo(), type, reason});
        }
        reorderActionInfoList(resultActionInfoList);
        return resultActionInfoList;
    }

    private static void validateAction(ActionDesc actionDesc, String type, TaskNode taskNode)
            throws ServiceException {
        // The checks run in this order and the first failure throws. Its message arguments are
        // resource info, type and reason, with the literal "null" as resource info when actionDesc
        // is null.
        if (null == actionDesc) {
            throw new InnerServiceException("fulfillment.get_action.failed",
                    new String[]{"null", type, "actionDesc is null."});
        }

        if (StringUtils.isEmpty(type)) {
            throw new InnerServiceException("fulfillment.get_action.failed",
                    new String[]{taskNode.getResourceInfo(), type, "type is empty."});
        }

        if (CollectionUtils.isEmpty(actionDesc.getActions())) {
            throw new InnerServiceException("fulfillment.get_action.failed",
                    new String[]{taskNode.getResourceInfo(), type, "actionInfos is empty."});
        }
    }

    /**
     * Returns the first case-insensitive type match without reordering the list. With no match, a
     * resource-allocate description returns null for any type other than create and delete. For
     * anything else, exceptionWarn decides between throwing and returning null.
     */
    private static ActionInfo getActionByOnlyType(ActionDesc actionDesc, String type, List<ActionInfo> actionInfos,
            String resourceInfo) throws InnerServiceException {

        // 这里不应该改变列表中的对象的顺序
        for (ActionInfo actionInfo : actionInfos) {
            if (type.equalsIgnoreCase(actionInfo.getType())) {
                return actionInfo;
            }
        }

        // 资源分配类节点增加特殊处理逻辑
        if (ResourceNodeTypeEnum.RESOURCE_ALLOCATE.getValue().equals(actionDesc.getType())
                && !TaskActionType.CREATE.getValue().equals(type) && !TaskActionType.DELETE.getValue().equals(type)) {
            LOGGER.info("resource-allocate node. name: {}, type: {}", resourceInfo, type);
            return null;
        }
        if (actionDesc.isExceptionWarn()) {
            LOGGER.warn("can not get the action. name: {}, type: {}", resourceInfo, type);
            throw new InnerServiceException("fulfillment.get_action.failed",
                    new String[]{resourceInfo, type, "Can not found Action By Type"});
        }
        return null;
    }

    private static void checkChangedProperties(List<String> unchangeablePros,
                                               List<String> properties, TaskNode taskNode)
            throws InnerServiceException {
        // Any changed property that matches an unchangeable pattern, either exactly or through a
        // 'prefix.*' pattern, fails the whole update, and every offending property is listed in
        // the message.
        Set<String> resultSet = ActionUpdateHelper.getUnchangeableProsFromChangedPros(unchangeablePros, properties);
        if (!CollectionUtils.isEmpty(resultSet)) {
            LOGGER.warn("resourceName: {}, unchangeableProperties: {}, result: {}", taskNode.getResourceInfo(),
                    JsonUtil.toJson(unchangeablePros), JsonUtil.toJson(resultSet));
            throw new InnerServiceException("fulfillment.check_change_properties.failed",
                    new String[]{JsonUtil.toJson(resultSet), taskNode.getResourceInfo()});
        }
    }

    /**
     * A list of zero or one entries is left untouched, so a negative order there is not rewritten.
     * Otherwise negative orders are overwritten on the ActionInfo objects themselves, and the list
     * is sorted ascending. Collections.sort is stable, so ties keep their candidate order.
     * Example: orders -1, 5 and 10 become 10, 5 and 10, and sort to 5, then the former -1, then
     * the original 10.
     */
    private static void reorderActionInfoList(List<ActionInfo> actionInfoList) {
        if (actionInfoList.size() <= 1) {
            return;
        }
        actionInfoList.stream().filter(actionInfo -> actionInfo.getOrder() < 0).forEach(actionInfo -> actionInfo.setOrder(DEFAULT_ORDER));
        Collections.sort(actionInfoList, new Comparator<ActionInfo>() {
            @Override
            public int compare(ActionInfo o1, ActionInfo o2) {
                return o1.getOrder() < o2.getOrder() ? -1 : (o1.getOrder() == o2.getOrder() ? 0 : 1);
            }
        });
    }
}
