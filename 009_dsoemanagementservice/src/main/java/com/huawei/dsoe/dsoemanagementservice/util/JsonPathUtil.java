/*
 * Extracts text values from a Jackson tree using simple slash-separated paths, with several paths
 * separated by commas. getPath splits and trims the path string. loadSubNodes then walks one path
 * level by level, expanding arrays into their items. queryByPathAsString keeps the non-empty text
 * of the nodes it reaches. Only object fields and one level of array items are navigated, and no
 * wildcards are interpreted.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Json工具类
 * <pre>
 *     只支持纯嵌套Object和Array的JSON文档解析
 *         禁止在嵌套元素中使用*通配符
 * </pre>
 *
 *
 */
public final class JsonPathUtil {

    private static final char MULTI_PATH_SPLIT = ','; // 多路径分隔符

    private static final char PATH_SPLIT_CHAR = '/'; // 一条路径中的层级分隔符

    private JsonPathUtil() { }

    /**
     * 根据Path字符串获取JSON匹配值
     *
     * @param jsonNode JsonNode
     * @param pathStr  路径字符串
     * @return String
     */
    public static List<String> queryByPathAsString(JsonNode jsonNode, String pathStr) {
        // 获取路径
        List<List<String>> pathList = getPath(pathStr);
        // Results from each path are appended in the order the paths appear in pathStr, and
        // duplicates are kept.
        List<String> result = new ArrayList<>();
        // 获取JsonNode并转为String
        for (List<String> paths : pathList) {
            result.addAll(queryByPathAsString(jsonNode, paths));
        }
        return result;
    }

    /**
     * 根据路径列表获取JSON匹配值，忽略空值
     *
     * @param jsonNode JsonNode
     * @param pathList 路径列表
     * @return 字符串列表
     */
    public static List<String> queryByPathAsString(JsonNode jsonNode, List<String> pathList) {
        List<String> result = new ArrayList<>();
        // 获取JsonNode并转为String
        List<JsonNode> subNodes = loadSubNodes(jsonNode, pathList);
        for (JsonNode subNode : subNodes) {
            // Objects and arrays are skipped here too, because Jackson's asText returns an empty
            // string for container nodes. Only scalar leaves produce values.
            if (JsonUtil.isNull(subNode) || StringUtils.isEmpty(subNode.asText())) {
                continue;
            }
            result.add(subNode.asText());
        }
        return result;
    }

    /**
     * 将给定的路径字符串，转换为List格式<br/>
     * 例如：输入：status,local_status,物理资源/物理资源状态 输出：[[status], [local_status], [物理资源, 物理资源状态]
     * <pre>
     *      1.路径分层使用/分割
     *      2.多条路径使用,分割
     * </pre>
     *
     * @param pathStr path字符串
     * @return 路径列表
     */
    private static List<List<String>> getPath(String pathStr) {
        List<List<String>> result = new ArrayList<>();
        if (StringUtils.isEmpty(pathStr)) {
            return result;
        }
        // StringUtils.split drops empty tokens, so ",a,,b," yields ["a", "b"] and a string of only
        // commas yields an empty array.
        String[] splits = StringUtils.split(pathStr, MULTI_PATH_SPLIT);
        if (ArrayUtils.isEmpty(splits)) {
            return result;
        }
        for (String split : splits) {
            // Segments are trimmed and blank ones dropped. For example " a / b ,c" becomes [[a,
            // b], [c]], and a path made only of slashes adds nothing.
            String[] pathSplits = StringUtils.split(split, PATH_SPLIT_CHAR);
            List<String> pathArray = new ArrayList<>(pathSplits.length);
            for (String pathSplit : pathSplits) {
                String trim = StringUtils.trim(pathSplit);
                if (StringUtils.isNotEmpty(trim)) {
                    pathArray.add(trim);
                }
            }
            if (CollectionUtils.isNotEmpty(pathArray)) {
                result.add(pathArray);
            }
        }
        return result;
    }

    /**
     * 加载List中给定的路径，一层层的进行解析以获取JsonNode
     *
     * @param parent   父元素
     * @param pathList 嵌套元素路径列表
     * @return JsonNode列表
     */
    private static List<JsonNode> loadSubNodes(JsonNode parent, List<String> pathList) {
        // Walks breadth-first: each level maps every current node to its matching children, and
        // that list becomes the next level. For {"a":[{"b":1},{"b":2}]} and path [a, b], the
        // levels are [root], then [the array], then [1, 2].
        List<JsonNode> layerNodes = new ArrayList<>();
        if (JsonUtil.isNull(parent) || CollectionUtils.isEmpty(pathList)) {
            return layerNodes;
        }
        layerNodes.add(parent);
        // 临时数据保存器：临时保存每一层的值，准备进入下一层
        Iterator<String> pathIter = pathList.iterator();
        while (pathIter.hasNext()) {
            String path = pathIter.next();
            List<JsonNode> childNodes = new ArrayList<>();
            for (JsonNode node : layerNodes) {
                childNodes.addAll(loadSubNodes(node, path));
            }
            layerNodes = childNodes;
            // Once a level is empty no deeper segment can match, so the empty list is returned
            // without reading the remaining segments.
            if (CollectionUtils.isEmpty(layerNodes)) {
                // 在某个路径上断开，直接返回空列表
                return layerNodes;
            }
        }
        return layerNodes;
    }

    /**
     * 从ObjectNode(或ArrayNode)获取属性值
     * @param parent 父节点
     * @param path 节点属性
     * @return JsonNode列表
     */
    private static List<JsonNode> loadSubNodes(JsonNode parent, String path) {
        List<JsonNode> subNodes = new ArrayList<>();
        // 如果parent是ObjectNode，则从其获取属性值
        if (parent instanceof ObjectNode && parent.hasNonNull(path)) {
            subNodes.add(parent.get(path));
        } else if (parent instanceof ArrayNode){
            // 如果parent是数组类型，则迭代从内部ObjectNode节点的属性中获取参数值
            ArrayNode arrayNode = (ArrayNode) parent;
            // Each array item is looked up by field name. Jackson's hasNonNull is false for
            // non-object items, so scalars and nested arrays inside the array are skipped rather
            // than flattened.
            for (JsonNode item : arrayNode) {
                // 节点级别的空指针校验
                if (item.hasNonNull(path)) {
                    subNodes.add(item.get(path));
                }
            }
        }
        return subNodes;
    }

}
