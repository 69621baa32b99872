/*
 * Looks up what a resource package says about a resource type: the operation bound to an action
 * type, the action description and info, the implementation of a named operation, per-language
 * error codes, and whether the reverse of a create or delete has rollback steps. Every lookup
 * loads the package through ResourcePkgLoader by name, then reads its resDesc or resTemplate map
 * by resource type. The type "group" is lenient: missing templates or operations fall back to a
 * regex match or to a shared empty template instead of null.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.util.custompara.CustomizedParamUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourcePkgLoader;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.respkg.model.ActionInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * resource util.
 */
public final class ResourceUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceUtil.class);

    /**
     * One instance with an empty normal list, returned for group nodes without a matching
     * template. Every such caller shares it, so changing it would change it for all of them.
     */
    private static final ActionImpl EMPTY_GROUP_TEMPLATE = new ActionImpl();

    static {
        EMPTY_GROUP_TEMPLATE.setNormal(new ArrayList<>());
    }

    private ResourceUtil() {
    }

    /**
     * Get the operation name by resource package and resource type and operation type.
     *
     * @param taskNode   task node
     * @param actionType TaskActionType
     * @return operation name.
     */
    public static String getOperationName(final TaskNode taskNode, final TaskActionType actionType)
        throws ServiceException {
        // A null node gives null; otherwise the node's package and resource name decide, as in the
        // overload below.
        if (taskNode == null) {
            return null;
        }

        return ResourceUtil
            .getOperationName(taskNode.getResourcePackage(), taskNode.getResourceName(),
                actionType);
    }

    /**
     * Get the operation name by resource package and resource type and operation type.
     *
     * @param resourcePackage resource package
     * @param resourceType    resource type.
     * @param actionType      TaskActionType
     * @return operation name
     * @throws ServiceException exception.
     */
    public static String getOperationName(final String resourcePackage, final String resourceType,
        final TaskActionType actionType) throws ServiceException {
        // Both package and type are needed to find a description, so either one blank gives null
        // without loading anything.
        if (StringUtils.isBlank(resourcePackage) || StringUtils.isBlank(resourceType)) {
            return null;
        }

        ActionDesc actionDesc = getActionDesc(resourcePackage, resourceType);

        if (actionDesc != null && actionDesc.getActions() != null) {
            // Returns the action of the first ActionInfo whose type equals the action type's
            // value. No match or no description gives null.
            for (ActionInfo eachOper : actionDesc.getActions()) {
                if (StringUtils.equals(actionType.getValue(), eachOper.getType())) {
                    return eachOper.getAction();
                }
            }
        }

        return null;
    }

    /**
     * Loads the package and returns the description for the resource type. A missing package or
     * type is logged and gives null, so callers must handle null.
     */
    public static ActionDesc getActionDesc(final String resourcePackage, final String resourceType)
        throws ServiceException {
        ResourcePkg resourcePkg = ResourcePkgLoader.loadResourcePkg(resourcePackage);

        ActionDesc actionDesc = resourcePkg != null ? resourcePkg.getResDesc()
            .get(resourceType) : null;
        if (null == actionDesc) {
            LOGGER.error("null actionDesc.{},{}", resourcePackage, resourceType);
            return null;
        }
        return actionDesc;
    }

    /**
     * Finds the action by its action name, unlike getOperationName, which matches by type. Returns
     * the first match or null.
     */
    public static ActionInfo getActionInfo(final String action, final TaskNode taskNode)
        throws ServiceException {
        ActionDesc actionDesc = ResourceUtil
            .getActionDesc(taskNode.getResourcePackage(), taskNode.getResourceName());

        if (actionDesc == null || CollectionUtils.isEmpty(actionDesc.getActions())) {
            return null;
        }

        for (ActionInfo actionInfo : actionDesc.getActions()) {
            if (StringUtils.equals(actionInfo.getAction(), action)) {
                return actionInfo;
            }
        }
        return null;
    }

    public static ActionImpl getOrLoadActionImpl(final TaskNode taskNode, final String operName)
        throws ServiceException {
        return ResourceUtil
            .getOrLoadActionImpl(taskNode.getResourcePackage(), taskNode.getResourceName(),
                operName);
    }

    /**
     * get ActionImpl by operation name.
     *
     * @param resourcePackage resource package name
     * @param resourceType    resource type.
     * @param operName        operation name
     * @return resourceOperation.
     */
    public static ActionImpl getOrLoadActionImpl(final String resourcePackage,
        final String resourceType, final String operName) throws ServiceException {
        ActionImpl oneOperation;
        if (StringUtils.isBlank(resourcePackage) || StringUtils.isBlank(resourceType)) {
            return null;
        }

        ResourcePkg resPkg = ResourcePkgLoader.loadResourcePkg(resourcePackage);

        if (resPkg == null) {
            LOGGER.error("resource package {} has error.", resourcePackage);
            return null;
        }

        // resTemplate maps a resource type to a map from operation name to implementation.
        Map<String, ActionImpl> allOperations = resPkg.getResTemplate().get(resourceType);
        if (null == allOperations) {
            // An undefined type is logged and gives null, except for "group", which gets the empty
            // template.
            if (!isGroupNode(resourceType)) {
                LOGGER.error("resource {} is not defined in package {}", resourceType,
                    resourcePackage);
                return null;
            }
            return EMPTY_GROUP_TEMPLATE;
        }

        oneOperation = allOperations.get(operName);

        if (oneOperation == null) {
            if (!isGroupNode(resourceType)) {
                LOGGER.error("resource operation {}.{} is not defined.", resourceType, operName);
                return null;
            }

            // only get group node action name by regex match mode
            for (Map.Entry<String, ActionImpl> entry : allOperations.entrySet()) {
                Pattern pattern = Pattern.compile(entry.getKey());
                if (pattern.matcher(operName).find()) {
                    return entry.getValue();
                }
            }

            return EMPTY_GROUP_TEMPLATE;
        }

        return oneOperation;
    }

    /**
     * Throws NullPointerException on a null type, the same check the NonNull annotation states.
     * Only the exact lower-case "group" counts as a group.
     */
    private static boolean isGroupNode(@NonNull final String resourceType) {
        if (resourceType == null) {
            throw new NullPointerException("resourceName is marked non-null but is null");
        }
        return "group".equals(resourceType);
    }

    /**
     * get error code properties by package name and language.
     *
     * @param packageName package name
     * @param language    language
     * @return properties.
     */
    public static Properties getErrorCodeProperties(final String packageName,
        final String language) {
        ResourcePkg cache;
        try {
            // A load failure is logged and gives null rather than being passed on.
            cache = ResourcePkgLoader.loadResourcePkg(packageName);
        } catch (ServiceException exception) {
            LOGGER.error("load resource package {} failed.", packageName, exception);
            return null;
        }

        // The language picks the file, so "en_US" gives "pub/i18n/en_US/errorcode.properties". A
        // file missing from the map gives null.
        String fileName = String.format(Locale.ENGLISH, "pub/i18n/%s/errorcode.properties",
            language);

        return cache != null ? cache.getErrorCode().get(fileName) : null;
    }

    /**
     * 获取当前节点的origin节点是否存在rollback
     *
     * @param taskNode 当前Action节点
     * @param message  消息对象
     * @return 是否存在rollback及origin动作名称
     */
    public static Pair<Boolean, String> getOriginActionHasRollback(final TaskNode taskNode,
        final Message message) throws ServiceException {
        // Finds the reverse operation of this node's action and its implementation; if there is no
        // reverse, this is null.
        Pair<String, ActionImpl> action = getOriginActionImplInRollback(taskNode);

        if (action != null && action.getValue() != null) {
            // A dry-run message checks the dryrunRollback list, otherwise the rollback list is
            // checked. The pair holds that result and the reverse action name, or false and null.
            boolean result = CustomizedParamUtil.isDryRunRollback(message) ? CollectionUtils
                .isNotEmpty(action.getValue().getDryrunRollback())
                : CollectionUtils
                    .isNotEmpty(action.getValue().getRollback());
            return Pair.of(result, action.getKey());
        } else {
            return Pair.of(false, null);
        }
    }

    /**
     * 获取origin节点的逆向动作及其实现
     *
     * @param taskNode 当前节点
     * @return 逆向动作名称及其实现
     */
    private static Pair<String, ActionImpl> getOriginActionImplInRollback(
        final TaskNode taskNode) throws ServiceException {
        TaskActionType actionType = taskNode.getActionType();
        String action = null;
        // Only CREATE and DELETE have a reverse: a create node looks up its package's delete
        // operation, and a delete node its create operation. Other types are logged and give null.
        if (TaskActionType.CREATE == actionType) {
            action = getOperationName(taskNode, TaskActionType.DELETE);
        } else if (TaskActionType.DELETE == actionType) {
            action = getOperationName(taskNode, TaskActionType.CREATE);
        } else {
            LOGGER.warn("Get origin action in rollback mode not support action type:{}.", actionType);
        }
        if (action != null) {
            // The implementation can be null when the operation is undefined; the pair is still
            // returned with the name.
            ActionImpl actionImpl = getOrLoadActionImpl(taskNode, action);
            return Pair.of(action, actionImpl);
        }
        return null;
    }

}
