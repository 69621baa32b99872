/*
 * Builds a JSON string from a task node's properties for a template: argument 0 wraps the root
 * TaskNode, argument 1 is a sequence of property paths to drop, and any further string arguments
 * name child nodes whose properties get nested into their parent's map. execute copies the root's
 * property map, and when specs exist processChildrenNode routes each one to
 * fillChildrenNodeProperties for multi-level specs or to fillNodeProperties for single ones. A
 * shared Pair holds every copied node map keyed by task id plus the set of already filled
 * parent-and-name keys, so deeper levels write into the same map objects the root output holds.
 * removeExcludeProperties then prunes the finished tree before it is serialised.
 */
package com.huawei.dsoe.fulfillment.common.util.freemarker;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import freemarker.template.SimpleScalar;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateModelException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述: 拼接json<br/>
 *
 */
public class JsonBuilder extends FreeMarkerMethodExt {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonBuilder.class);

    /**
     * Splits a multi-level spec into per-level segments, as in "a:x/b:y".
     */
    private static final char NODE_LEVEL_SEPARATOR = '/';

    /**
     * Separates a child resource name from the property path its list is stored under, as in
     * "b:y".
     */
    private static final char NAME_PATH_SEPARATOR = ':';

    /**
     * Separates nested map keys in a property path, used both for placing child lists
     * ("cfg.items") and for exclusion paths.
     */
    private static final char PROPERTY_PATH_SEPARATOR = '.';

    /**
     * Serves both as the index of the first child spec argument and as the required number of
     * parts in a "name:path" spec.
     */
    private static final int TWO_ARG_SIZE = 2;

    @Override
    public Object execute(List<Object> arguments) throws TemplateModelException {
        try {
            TaskNodeTemplateModel firstArg = (TaskNodeTemplateModel)arguments.get(0);
            TaskNode rootNode = (TaskNode)firstArg.getObj();
            // The JSON round trip yields a separate copy as plain maps and lists, so the nesting
            // and removals below work on the copy rather than on the TaskNode's own property map.
            Map<String, Object> rootNodePropertyMap = JsonUtil.fromJson(JsonUtil.toJsonWithNull(rootNode.getPropertyMap()),
                new TypeReference<Map<String, Object>>() {});
            // Child specs start at index 2; with exactly two arguments only the exclusions are
            // applied.
            if (arguments.size() > TWO_ARG_SIZE) {
                Map<String, Object> nodePropertyMap = Maps.newHashMapWithExpectedSize(16);
                // The root is registered under its task id so fillNodeProperties can find the map
                // to write into when the root is the parent.
                nodePropertyMap.put(rootNode.getTaskId(), rootNodePropertyMap);
                Set<String> nodePropertySet = Sets.newHashSet(); // 已处理过的名称路径集合(节点ID+资源名称)
                // Bundles the id-to-map registry and the filled-key set so all recursive calls
                // share one state.
                Pair<Map<String, Object>, Set<String>> nodePropertyPair = Pair.of(nodePropertyMap, nodePropertySet);
                // 处理子节点属性
                processChildrenNode(arguments, rootNode, nodePropertyPair);
            }

            // Exclusions run after child nesting, so a path may reach into nested child lists,
            // e.g. "x.secret" strips secret from every child map stored under x.
            SimpleSequence simpleSequence = (SimpleSequence)CastUtil.castModel(arguments.get(1));
            removeExcludeProperties(rootNodePropertyMap, CastUtil.castList(FreeMarkerHelper.toList(simpleSequence)));
            return JsonUtil.toJsonWithNull(rootNodePropertyMap);
        } catch (InnerServiceException e) {
            LOGGER.error("buildJson error.", e);
            throw new TemplateModelException("buildJson error");
        }
    }

    @Override
    void validate(List<Object> args) throws TemplateModelException {
        if (CollectionUtils.isEmpty(args)) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "args is empty");
        }
        if (args.size() < TWO_ARG_SIZE) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                MessageFormat.format("args size less than 2. size: {0}", args.size()));
        }

        validateFirstArg(args.get(0));
        validateSecondArg(args.get(1));
        validateOtherArgs(args);
    }

    private void validateFirstArg(Object firstArg) throws TemplateModelException {
        if (null == firstArg) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "firstArg is null");
            return; // 方便静态检查
        }

        if (!(firstArg instanceof TaskNodeTemplateModel)) {
            String errorInfo =
                MessageFormat.format("firstArg not a TaskNodeTemplateMode instance: {0}", firstArg.getClass().getName());
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, errorInfo);
        }

        // The wrapper's payload is checked as well because execute casts getObj() straight to
        // TaskNode.
        Object obj = ((TaskNodeTemplateModel)firstArg).getObj();
        if (!(obj instanceof TaskNode)) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "TaskNodeTemplateModel.obj not a TaskNode instance");
        }
    }

    private void validateSecondArg(Object secondArg) throws TemplateModelException {
        if (null == secondArg) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, "secondArg is null");
            return; // 方便静态检查
        }

        if (!(secondArg instanceof SimpleSequence)) {
            String errorInfo =
                MessageFormat.format("secondArg not a SimpleSequence instance: {0}", secondArg.getClass().getName());
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER, errorInfo);
        }
    }

    private void validateOtherArgs(List<Object> args) throws TemplateModelException {
        if (args.size() <= TWO_ARG_SIZE) {
            return;
        }

        // Every argument from index 2 on is a child spec and must be a SimpleScalar, which
        // processChildrenNode reads as a string.
        for (int i = TWO_ARG_SIZE; i < args.size(); i++) {
            Object tempArg = args.get(i);
            if (null == tempArg) {
                FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                    MessageFormat.format("args[{0}] is empty", i));
                return; // 方便静态检查
            }

            if (!(tempArg instanceof SimpleScalar)) {
                String errorInfo = MessageFormat.format("args[{0}] not a SimpleScalar instance: {1}",
                    i,
                    tempArg.getClass().getName());
                FreeMarkerHelper.throwNewTemplateModelException(LOGGER, errorInfo);
            }
        }
    }

    /**
     * Dispatches each trimmed spec: one containing '/' is walked level by level starting at the
     * root, otherwise it must be a single "name:path" pair applied to the root's direct children.
     */
    private void processChildrenNode(List<Object> arguments,
        TaskNode rootNode,
        Pair<Map<String, Object>, Set<String>> nodePropertyPair) throws InnerServiceException, TemplateModelException {
        for (int i = TWO_ARG_SIZE; i < arguments.size(); i++) {
            SimpleScalar simpleScalar = (SimpleScalar)arguments.get(i);
            String value = StringUtils.trim(simpleScalar.getAsString());
            if (StringUtils.contains(value, NODE_LEVEL_SEPARATOR)) { // 跨层节点
                String[] namePathArray = StringUtils.split(value, NODE_LEVEL_SEPARATOR);
                fillChildrenNodeProperties(0, namePathArray, rootNode, nodePropertyPair);
                continue; // 已处理到孙子节点
            }

            // A spec with neither '/' nor ':' does not say where to store children, so it is
            // rejected.
            if (!StringUtils.contains(value, NAME_PATH_SEPARATOR)) {
                FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                    MessageFormat.format("arg not contains '':''. {0}", value));
            }
            // StringUtils.split drops empty tokens, so "a::x" still yields two parts while "a:x:y"
            // yields three and fails the length check.
            String[] namePath = StringUtils.split(value, NAME_PATH_SEPARATOR);
            fillNodeProperties(namePath, rootNode, nodePropertyPair);
        }
    }

    /**
     * Stores, in the parent's copied map, the list of copied property maps of every child whose
     * resource name equals namePath[0], under the path namePath[1]. Example: parent P with
     * children named a, a, b and spec "a:x" gets x = [copy of first a, copy of second a]; if no
     * child matches, x is set to an empty list.
     */
    private void fillNodeProperties(String[] namePath,
        TaskNode parentNode,
        Pair<Map<String, Object>, Set<String>> nodePropertyPair) throws InnerServiceException, TemplateModelException {
        if (TWO_ARG_SIZE != namePath.length) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                MessageFormat.format("namePath length not equals 2. length: {0}", namePath.length));
        }

        String nodeName = namePath[0];
        // The dedup key is the parent's task id concatenated with the resource name, so one name
        // under one parent is filled only once even when several specs or loop passes reach it.
        String key = parentNode.getTaskId() + nodeName;
        Set<String> nodePropertySet = nodePropertyPair.getValue();
        if (nodePropertySet.contains(key)) { // 已经填充过，不需要再重复填充
            return;
        }

        Map<String, Object> nodePropertyMap = nodePropertyPair.getKey();
        List<Map<String, Object>> childPropertyList = getChildrenProperties(parentNode, nodeName, nodePropertyMap);
        // The parent must already be registered: the root by execute, deeper parents by an earlier
        // getChildrenProperties call.
        Map<String, Object> parentNodePropertyMap = CastUtil.castMap(nodePropertyMap.get(parentNode.getTaskId()));
        String nodePath = namePath[1];
        // A dotted path such as "cfg.items" nests the list under intermediate maps instead of a
        // single key.
        if (StringUtils.contains(nodePath, PROPERTY_PATH_SEPARATOR)) {
            String[] pathArr = StringUtils.split(nodePath, PROPERTY_PATH_SEPARATOR);
            fillMultiLevelPathProperty(pathArr, parentNodePropertyMap, childPropertyList);
        } else {
            parentNodePropertyMap.put(nodePath, childPropertyList);
        }

        nodePropertySet.add(key); // 记录节点已经处理过，不需要再重复处理
    }

    /**
     * Copies each matching child's properties through a JSON round trip and registers the copy
     * under the child's task id if that id is not yet present, so a later level can attach
     * grandchildren to the very map that sits in this list.
     */
    private List<Map<String, Object>> getChildrenProperties(TaskNode parentNode,
        String nodeName,
        Map<String, Object> nodePropertyMap) throws InnerServiceException {
        List<TaskNode> children = parentNode.getChildren();
        List<Map<String, Object>> childPropertyList = Lists.newArrayListWithCapacity(children.size());
        for (TaskNode tempNode : children) {
            if (!StringUtils.equals(nodeName, tempNode.getResourceName())) {
                continue;
            }

            Map<String, Object> childNodeProperties = JsonUtil.fromJson(JsonUtil.toJsonWithNull(tempNode.getPropertyMap()),
                new TypeReference<Map<String, Object>>() {});
            if (!nodePropertyMap.containsKey(tempNode.getTaskId())) {
                nodePropertyMap.put(tempNode.getTaskId(), childNodeProperties);
            }
            childPropertyList.add(childNodeProperties);
        }
        return childPropertyList;
    }

    /**
     * Walks or creates a map for each segment but the last and puts the list under the last; for
     * "cfg.sub.items" the parent gains cfg -> sub -> items = list, reusing cfg or sub when they
     * already exist. Segments are trimmed.
     */
    private void fillMultiLevelPathProperty(String[] pathArr,
        Map<String, Object> parentNodePropertyMap,
        List<Map<String, Object>> childPropertyList) throws TemplateModelException {
        // A path made only of dots splits into no segments and is rejected here.
        if (pathArr.length < 1) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                MessageFormat.format("pathArr length less than 1. length: {0}", pathArr.length));
        }
        Map<String, Object> tempMap = parentNodePropertyMap;
        int length = pathArr.length;
        for (int i = 0; i < length - 1; i++) {
            String propertyName = StringUtils.trim(pathArr[i]);
            if (!tempMap.containsKey(propertyName)) {
                tempMap.put(propertyName, Maps.newHashMap());
            }
            tempMap = CastUtil.castMap(tempMap.get(propertyName));
        }
        tempMap.put(StringUtils.trim(pathArr[length - 1]), childPropertyList);
    }

    /**
     * Handles one level of a multi-level spec: for "a:x/b:y" the root gains x = copies of its a
     * children, then each a child's copied map gains y = copies of its own b children. Recursion
     * ends once index passes the last segment.
     */
    private void fillChildrenNodeProperties(int index,
        String[] namePathArray,
        TaskNode parentNode,
        Pair<Map<String, Object>, Set<String>> nodePropertyPair) throws InnerServiceException, TemplateModelException {
        if (index >= namePathArray.length) {
            return;
        }

        String[] namePath = StringUtils.split(StringUtils.trim(namePathArray[index]), NAME_PATH_SEPARATOR);
        if (TWO_ARG_SIZE != namePath.length) {
            FreeMarkerHelper.throwNewTemplateModelException(LOGGER,
                MessageFormat.format("namePath length not equals 2. length: {0}", namePath.length));
        }

        // fillNodeProperties runs once per matching child but fills only on the first call thanks
        // to the dedup key; the loop mainly selects which children to descend into.
        for (TaskNode node : parentNode.getChildren()) {
            String nodeName = namePath[0];
            if (!StringUtils.equals(nodeName, node.getResourceName())) {
                continue;
            }

            // 所有孙子节点的属性都需要填充
            fillNodeProperties(namePath, parentNode, nodePropertyPair);

            // 递归处理重孙子节点
            int newIndex = index + 1;
            if (newIndex < namePathArray.length) {
                fillChildrenNodeProperties(newIndex, namePathArray, node, nodePropertyPair);
            }
        }
    }

    /**
     * Applies each exclusion path in list order to the finished root map; a null or empty list
     * leaves it untouched.
     */
    private void removeExcludeProperties(Map<String, Object> propertyMap, List<String> excludePropertyList) {
        if (CollectionUtils.isEmpty(excludePropertyList)) {
            return;
        }

        excludePropertyList.forEach(propertyPath -> removeProperty(propertyMap, propertyPath));
    }

    /**
     * Removes one dotted path: a plain key is removed directly, otherwise the first segment is
     * followed into a nested map, or into every map of a nested list, and the rest of the path is
     * applied there. Example: "x.secret" with x holding two maps removes secret from both. A
     * missing segment or a scalar value at a middle segment ends the walk with no change.
     */
    private void removeProperty(Map<String, Object> propertyMap, String propertyPath) {
        if (MapUtils.isEmpty(propertyMap)) {
            return;
        }

        propertyPath = StringUtils.trim(propertyPath);
        int index = StringUtils.indexOf(propertyPath, PROPERTY_PATH_SEPARATOR);
        if (index < 0) {
            propertyMap.remove(propertyPath);
            return;
        }

        String property = StringUtils.trim(StringUtils.substring(propertyPath, 0, index));
        // A leading dot gives an empty first segment, which is ignored.
        if (StringUtils.isEmpty(property) || !propertyMap.containsKey(property)) {
            return;
        }

        Object obj = propertyMap.get(property);
        String newPropertyPath = StringUtils.trim(StringUtils.substring(propertyPath, index + 1));
        if (obj instanceof Map) {
            removeProperty(CastUtil.castMap(obj), newPropertyPath);
        } else if (obj instanceof List) {
            List<Map<String, Object>> tempList = CastUtil.castList(obj);
            tempList.forEach(map -> removeProperty(map, newPropertyPath));
        }
    }
}
