/*
 * Collects, sorted and without duplicates, the names of nodes referenced by get_attribute calls
 * anywhere inside a nested value built from maps and lists.
 */
package com.huawei.dsoe.plan.utils;

import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * 解析属性值中 get_attribute 函数引用的节点依赖
 */
public final class SimpleFuncParser {

    private SimpleFuncParser() {
    }

    /**
     * A single-entry map whose get_attribute value is a two-element list counts as a call: only
     * its first element is added, and nothing inside the call is searched. Any other map has all
     * its values searched, lists have every item searched, and scalars are ignored. For example,
     * {"a": [{"get_attribute": ["db", "ip"]}]} gives {"db"}.
     */
    private static void buildGetAttrFuncNode(Object attrValue, Set<String> depends) {
        if (attrValue instanceof Map) {
            Map<String, Object> map = CastUtil.castMap(attrValue);
            if (map.size() == 1) {
                Object args = map.get("get_attribute");

                if (Objects.nonNull(args) && args instanceof List && ((List<?>) args).size() == 2) {
                    depends.add(CastUtil.castModel(CastUtil.castList(args).get(0)));
                    return;
                }
            }
            // fallthrough

            for (Object item : map.values()) {
                buildGetAttrFuncNode(item, depends);
            }
        } else if (attrValue instanceof List) {
            for (Object item : (List<?>) attrValue) {
                buildGetAttrFuncNode(item, depends);
            }
        }
    }

    public static Set<String> parseGetAttrDepend(Object object) {
        Set<String> depends = new TreeSet<>();
        buildGetAttrFuncNode(object, depends);
        return depends;
    }
}
