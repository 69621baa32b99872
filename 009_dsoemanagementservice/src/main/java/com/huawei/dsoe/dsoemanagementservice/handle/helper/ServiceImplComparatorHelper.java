/*
 * Holds the shared state and checks used when comparing service instance property trees. Null,
 * empty strings, empty maps and empty lists count as equal, and values can also be compared as
 * trimmed strings. A key is skipped when the parent schema marks it volatile, when it is on a
 * fixed key list, when it is missing from the source in patch mode, or when the schema does not
 * declare it. A stack of visited keys forms the dotted path that is logged at the first
 * difference. Callers must pair visit with leave around each nested key, and subclasses supply the
 * logger.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Stack;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

abstract class ServiceImplComparatorHelper {

    /**
     * Trailing separator that getCurrentPath strips after joining the visited keys.
     */
    private static final String SEPARATOR_CHAR = ".";

    private static final boolean ENABLE_DEFAULT_IGNORE = true;

    /**
     * Keys skipped at every level while ENABLE_DEFAULT_IGNORE is true, whatever the schema says.
     */
    private static final List<String> IGNORED_KEYS = Collections.unmodifiableList(Arrays.asList(
        "updateTime",
        "directUpdateTime",
        "consistentState",
        "actionState",
        "serviceTypeVersion"
    ));

    /**
     * When true, needExclude skips any key that the source property map does not contain.
     */
    boolean patchMode;

    // 是否比对服务实例的所有属性，为true时不忽略schema中的易变属性
    boolean compareAll;

    // 是否开启对类型的容忍
    boolean typeTolerate = true;

    /**
     * Keys from the root down to the current property; Stack iterates from bottom to top, so the
     * path reads root first.
     */
    private final Stack<String> visitPaths = new Stack<>();

    // 为true时不再输出差异日志
    private boolean noLog;

    /**
     *
     * 都为空，返回true；其他情况转换成字符串后，进行比对
     *
     * @param expected expected
     * @param actual    actual
     * @return boolean
     */
    boolean compareAsString(final Object expected, final Object actual) {
        // Any two of null, "", an empty map or an empty list compare equal, e.g. null against an
        // empty list gives true.
        if (isEmpty(expected) && isEmpty(actual)) {
            return true;
        }
        // Numbers and strings can match here, e.g. Integer 12 against "12 " gives "12" and "12",
        // so true.
        return StringUtils.equals(StringUtils.trim(String.valueOf(expected)), StringUtils.trim(String.valueOf(actual)));
    }

    /**
     * [Brief Description]: 判断字符串，MAP，LIST都为空的情况
     *
     * @param object object
     */
    boolean isEmpty(final Object object) {
        // Only String, Map and List instances are checked, so an empty Set counts as not empty.
        return Objects.isNull(object) || isEmptyString(object) || isEmptyMap(object) || isEmptyList(object);
    }

    private boolean isEmptyString(final Object object) {
        return Objects.nonNull(object)
            && String.class.isAssignableFrom(object.getClass())
            && StringUtils.isEmpty((String) object);
    }

    private boolean isEmptyMap(final Object object) {
        return Objects.nonNull(object)
            && Map.class.isAssignableFrom(object.getClass())
            && ((Map<?, ?>) object).isEmpty();
    }

    private boolean isEmptyList(final Object object) {
        return Objects.nonNull(object)
            && List.class.isAssignableFrom(object.getClass())
            && ((List<?>) object).isEmpty();
    }

    /**
     * 是patch操作，源有patchOperation 而目标短没有
     * @param srcProps 源端属性
     * @param dstProps 新端属性
     * @return 是patch操作
     */
    boolean isOperation(final Map<String, Object> srcProps, final Map<String, Object> dstProps) {
        // True when the source carries a patchOperation key and the destination does not.
        return srcProps.containsKey("patchOperation")
            && !dstProps.containsKey("patchOperation");
    }

    /**
     * A key counts as undefined only when the parent schema has a properties map that lacks it; a
     * null schema or null properties gives false.
     */
    private boolean isUndefined(final String key, final SchemaNode parentSchema) {
        return Optional.ofNullable(parentSchema)
            .map(SchemaNode::getProperties)
            .map(props -> !props.containsKey(key))
            .orElse(false);
    }

    private boolean isDefaultIgnored(final String key) {
        return ENABLE_DEFAULT_IGNORE && IGNORED_KEYS.contains(key);
    }

    /**
     * A null schema is logged but not ignored; a volatile schema is ignored unless compareAll is
     * set.
     */
    boolean isSchemaIgnored(final SchemaNode schema) {
        if (schema == null) {
            // undefined is processed by exclude key
            getLogger().info("<<SYNC>> schema is null : {}", getCurrentPath());
        }
        boolean isIgnored = schema != null && !compareAll && schema.isVolatile();
        if (isIgnored) {
            getLogger().info("<<SYNC>> prop is ignored : {}", getCurrentPath());
        }
        return isIgnored;
    }

    private boolean isIgnored(final String key, final SchemaNode parentSchema) {
        return isSubIgnored(parentSchema, key) || isDefaultIgnored(key);
    }

    /**
     * Looks up the child schema stored under the key, and only when the parent's properties map is
     * non-empty.
     */
    private boolean isSubIgnored(final SchemaNode schema, final String key) {
        if (schema != null && MapUtils.isNotEmpty(schema.getProperties())) {
            return isSchemaIgnored(schema.getProperties().get(key));
        }
        return false;
    }

    /**
     * 新端map里面拿不到，并且是补丁操作时不需要
     * 在schema里面标记不需要比对
     * @param srcProps 源端属性
     * @param key 属性key值
     * @param schema 是否需要比对
     * @return 不需要
     */
    boolean needExclude(final Map<String, Object> srcProps, final String key, final SchemaNode schema) {
        // Example: with patchMode on and srcProps lacking "name", "name" is excluded even when the
        // schema defines it and does not mark it volatile.
        return isIgnored(key, schema)
            || (!srcProps.containsKey(key) && patchMode)
            || isUndefined(key, schema);
    }

    /**
     * [Brief Description]: 如果两个值的绝对值相等，直接返回true。
     *
     * @param expected expected
     * @param actual   actual
     */
    boolean absoluteEquals(final Object expected, final Object actual) {
        // Unlike compareAsString there is no string conversion, so Integer 1 and "1" are not equal
        // here.
        return Objects.equals(expected, actual) || (isEmpty(expected) && isEmpty(actual));
    }

    void visit(final String key) {
        visitPaths.push(key);
    }

    String leave() {
        return visitPaths.pop();
    }

    /**
     * Example: after visiting "nodes", "n1" and "properties" this returns "nodes.n1.properties";
     * an empty stack gives "".
     */
    private String getCurrentPath() {
        StringBuilder sb = new StringBuilder();
        visitPaths.forEach(path -> sb.append(path).append('.'));
        String currentPath = sb.toString();
        if (StringUtils.endsWith(currentPath, SEPARATOR_CHAR)) {
            return StringUtils.removeEnd(currentPath, SEPARATOR_CHAR);
        }
        return currentPath;
    }

    /**
     * Logs only the first difference and then sets noLog, so later differences stay silent until
     * resumeLog is called.
     */
    void logDiff() {
        if (noLog) {
            return;
        }
        getLogger().warn("<<SYNC>> compare different found at {}", getCurrentPath());
        noLog = true;
    }

    void pauseLog() {
        noLog = true;
    }

    void resumeLog() {
        noLog = false;
    }

    /**
     * Supplies the concrete subclass's logger for the sync messages above.
     */
    abstract Logger getLogger();
}
