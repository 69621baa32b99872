/*
 * Implements JsonNodeUtil over Jackson trees. The lookup methods treat Java null, JSON null and
 * missing nodes alike as absent, and return true or null instead of throwing. calcDeepChangedPros
 * walks two trees recursively and adds dotted paths such as "a.b" to the caller's set. Objects are
 * compared key by key, and a side present in only one tree marks all of its leaf paths as changed.
 * Arrays of equal size count as unchanged when their elements pair up one-to-one, in any order,
 * with no differences.
 */
package com.huawei.dsoe.fulfillment.common.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.Sets;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class JsonNodeUtilImpl implements JsonNodeUtil {
    /**
     * With this empty root path, buildNewPath emits a bare key, so top-level properties appear as
     * "name" rather than ".name".
     */
    private static final String PRO_ROOT = "";
    
    /** 判断子叶节点是否存在
     * @param parentNode 父节点
     * @param attribute 子节点名
     * @return true 不存在 false 存在
     * */
    @Override
    public boolean isNotExistChild(JsonNode parentNode, String attribute) {
        if (isNodeNotExist(parentNode)) {
            return true;
        }
        return isNodeNotExist(parentNode.get(attribute));
    }
    
    /** 判断节点是否存在
     * @param node 节点
     * @return true 不存在 false 存在 */
    @Override
    public boolean isNodeNotExist(JsonNode node) {
        return Objects.isNull(node) || node.isNull() || node.isMissingNode();
    }
    
    /** 提取节点存在并转换成指定的节点
     * @param parentNode 父节点
     * @param attribute 子节点名
     * @return 如果不存在返回null */
    @Override
    public <T> T toTypedNode(JsonNode parentNode, String attribute) {
        if (isNodeNotExist(parentNode)) {
            return null;
        }
        
        JsonNode node = parentNode.get(attribute);
        if (isNodeNotExist(node)) {
            return null;
        }
        
        return toTypedNode(node);
    }
    
    /** 提取节点存在并转换成指定的节点
     * @param node 节点
     * @return 如果不存在返回null */
    @Override
    public <T> T toTypedNode(JsonNode node) {
        if (isNodeNotExist(node)) {
            return null;
        }
        return CastUtil.castModel(node);
    }
    
    /** 提取节点存在并转换成String
     * @param parentNode 父节点
     * @param attribute 子节点名
     * @return 如果不存在返回null */
    @Override
    public String stringValue(JsonNode parentNode, String attribute) {
        // The attribute may hold any value node; its text form is returned.
        JsonNode node = toTypedNode(parentNode, attribute);
        if (isNodeNotExist(node)) {
            return null;
        }
        return node.asText();
    }

    @Override
    public void calcDeepChangedPros(String path, Set<String> changedProperties, JsonNode oldProperties, JsonNode newProperties) {
        // Here only Java null and JSON null count as absent; a missing node is compared like any
        // other value.
        if (isNull(oldProperties) && isNull(newProperties)) {
            return;
        }
        if (isNull(oldProperties) || isNull(newProperties)) {
            // The present side decides what is reported: an object marks each of its non-null leaf
            // paths, a non-empty value marks the path itself, and an empty string adds nothing,
            // e.g. old null against new "".
            JsonNode properties = isNull(oldProperties) ? newProperties : oldProperties;
            if (properties.isObject()){
                allPathIsChanged(path, changedProperties, (ObjectNode) properties);
            } else if (!isEmpty(properties)){
                changedProperties.add(path);
            }
        } else {
            // Recursing key by key, rather than comparing whole subtrees, records only the deepest
            // differing paths.
            if (oldProperties.isObject() && newProperties.isObject()) {
                compareObjectNode(path, changedProperties, CastUtil.castModel(oldProperties),
                        CastUtil.castModel(newProperties));
            } else if (!oldProperties.equals(newProperties)) {
                // Unequal arrays still count as unchanged when compareArrayNode finds the same
                // elements in another order, e.g. [1,2] against [2,1].
                if (oldProperties.isArray() && newProperties.isArray() && compareArrayNode(
                        CastUtil.castModel(oldProperties),
                        CastUtil.castModel(newProperties))) {
                    return;
                }
                changedProperties.add(path);
            }
        }

    }

    private boolean isEmpty(JsonNode properties) {
        // Only a textual node with empty text counts as empty; empty objects and arrays do not.
        return properties!=null && properties.isTextual() && StringUtils.isEmpty(properties.asText());
    }

    private void compareObjectNode(String path, Set<String> changedProperties, ObjectNode oldProperties,
            ObjectNode newProperties) {
        // First pass covers keys of the old object; a key absent from new gives a null valueNew,
        // which the one-sided branch handles.
        Iterator<Entry<String, JsonNode>> itOld = oldProperties.fields();
        while (itOld.hasNext()) {
            Entry<String, JsonNode> oldEntry = itOld.next();
            JsonNode valueNew = newProperties.get(oldEntry.getKey());
            calcDeepChangedPros(buildNewPath(path, oldEntry.getKey()), changedProperties, oldEntry.getValue(), valueNew);
        }
        Iterator<Entry<String, JsonNode>> itNew = newProperties.fields();
        while (itNew.hasNext()) {
            Entry<String, JsonNode> newEntry = itNew.next();
            // Second pass records only keys missing from old; keys already visited and keys
            // holding JSON null on the new side are skipped.
            if (null == newEntry.getValue() || newEntry.getValue().isNull() || oldProperties.has(newEntry.getKey())) {
                continue;
            }
            String newPath = buildNewPath(path, newEntry.getKey());
            if (newEntry.getValue().isObject()) {
                allPathIsChanged(newPath, changedProperties, (ObjectNode) newEntry.getValue());
            } else {
                changedProperties.add(newPath);
            }
        }
    }

    /**
     * Nested objects are recursed into and each non-null leaf is recorded, so
     * {"a":{"b":1,"c":null}} under the root adds only "a.b".
     */
    private void allPathIsChanged(String path, Set<String> changedProperties, ObjectNode props) {
        Iterator<Entry<String, JsonNode>> it = props.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> entry = it.next();
            if (entry.getValue().isObject()) {
                allPathIsChanged(buildNewPath(path, entry.getKey()), changedProperties, (ObjectNode) entry.getValue());
            } else if (!entry.getValue().isNull()) {
                changedProperties.add(buildNewPath(path, entry.getKey()));
            }
        }
    }

    private String buildNewPath(String path, String property) {
        // For example, path "spec" and property "cpu" give "spec.cpu".
        return !path.equals(PRO_ROOT) ? path + "." + property : property;
    }

    private boolean isNull(JsonNode jsonNode) {
        return null == jsonNode || jsonNode.isNull();
    }

    private boolean compareArrayNode(ArrayNode oldNode, ArrayNode newNode) {
        if (isNull(oldNode) && isNull(newNode)) {
            return true;
        }
        // Arrays of different sizes can never pair up fully, so they fail before the matching
        // loop.
        if (isNull(oldNode) || isNull(newNode) || oldNode.size() != newNode.size()) {
            return false;
        }
        Set<String> changeProperties = Sets.newHashSet();

        // Deep copies let matched elements be removed without changing the caller's arrays.
        ArrayNode newCopy = newNode.deepCopy();
        Iterator<JsonNode> oldIter = oldNode.deepCopy().elements();
        while (oldIter.hasNext()) {
            boolean flag = false;
            JsonNode oldIterNode = oldIter.next();
            Iterator<JsonNode> newIter = newCopy.elements();
            while (newIter.hasNext()) {
                JsonNode newIterNode = newIter.next();
                // Each pair is checked with the same deep diff from the root; an empty set means
                // the two elements match.
                calcDeepChangedPros(PRO_ROOT, changeProperties, oldIterNode, newIterNode);
                if (CollectionUtils.isEmpty(changeProperties)) {
                    flag = true;
                    // Removing the matched new element stops it from pairing with a second old
                    // element, so [1,1] against [1,2] is reported as different.
                    newIter.remove();
                    break;
                }
                // Cleared so that differences from a rejected candidate do not carry over into the
                // next comparison.
                changeProperties.clear();
            }
            if (!flag) {
                // An old element with no equal partner left means the arrays differ.
                return false;
            }
            oldIter.remove();
        }
        return true;
    }
}
