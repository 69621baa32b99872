/*
 * Builds unique keys for modelling-layer JSON paths by joining a domain, the root segment of a
 * dotted node type, and the path.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.helper;

import org.apache.commons.lang3.StringUtils;

public final class ModelJsonPathHelper {
    private ModelJsonPathHelper() {
    }

    /**
     * 根节点domain
     *
     * @param nodeType 节点type
     * @return 根节点domain，节点type为空则返回空
     */
    public static String parseRootNodeType(String nodeType) {
        // A null or empty type gives null.
        if (StringUtils.isEmpty(nodeType)) {
            return null;
        }
        String[] nodeTypeSplit = nodeType.split("\\.");
        // For example, "a.b.c" gives "a", and a type with no dot is returned whole.
        return nodeTypeSplit[0];
    }

    /**
     * 生成建模层jsonpath的唯一ID
     *
     * @param domain   根节点类型
     * @param nodeType 节点类型
     * @param jsonPath 节点类型全路径
     *
     * @return 唯一ID
     */
    public static String constructUniqueKey(String domain, String nodeType, String jsonPath) {
        // For example, domain "d", node type "a.b" and path "p" give "d_a_p". An empty domain or
        // node type is left out together with its underscore, so "", "", "p" gives "p".
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(domain)) {
            sb.append(domain);
            sb.append('_');
        }
        if (StringUtils.isNotEmpty(nodeType)) {
            sb.append(parseRootNodeType(nodeType));
            sb.append('_');
        }
        sb.append(jsonPath);
        return sb.toString();
    }
}
