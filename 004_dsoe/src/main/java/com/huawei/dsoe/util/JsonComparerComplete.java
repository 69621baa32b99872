/*
 * Deep equality for parsed JSON-like trees, guided by an optional schema. compareComplete first
 * resolves the schema node, then hands matching maps and lists to compareMapComplete and
 * compareListComplete. Those recurse back into compareComplete with the child schema for each
 * property or element. A volatile node, whether given directly or found after resolving its type,
 * makes its whole subtree count as equal.
 */
package com.huawei.dsoe.util;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsonComparerComplete {

    private JsonComparerComplete() {
    }

    /**
     * 比较dest与patch是否一致，若patch的属性在dest中不存在，则比较不成功
     */
    public static boolean compareComplete(Object ref, Object input,
            SchemaNode schemaNode, MetaModelLoader modelLoader) {
        SchemaNode sn = schemaNode;
        if (null != sn) {
            if (sn.isVolatile()) {
                return true;
            }
            // Non-built-in types are replaced by their definition from the loader. If loading
            // fails, the comparison continues with no schema, so nothing below this point can be
            // skipped as volatile.
            if (!SchemaNode.isInternalType(sn.getType())) {
                try {
                    sn = modelLoader.loadDataType(sn.getPackageName(), sn.getType());
                } catch (MetaModelParseException e) {
                    sn = null;
                }
                if (sn != null && sn.isVolatile()) {
                    return true;
                }
            }
        }
        // A map paired with a list, or either one paired with a scalar, falls through to equals
        // below.
        if (ref instanceof Map && input instanceof Map) {
            return compareMapComplete(ref, input, sn, modelLoader);
        }
        if (ref instanceof List && input instanceof List) {
            return compareListComplete(ref, input, sn, modelLoader);
        }

        if (null == ref) {
            return (null == input);
        }

        return ref.equals(input);
    }

    private static boolean compareListComplete(Object ref, Object input, SchemaNode schema,
            MetaModelLoader modelLoader) {
        SchemaNode child = null;
        List<Object> refL = CastUtil.castList(ref);
        List<Object> inputL = CastUtil.castList(input);

        if (null != schema) {
            child = schema.getEntrySchema();
        }

        // Lists must be the same length and match element by element in order, so [1,2] and [2,1]
        // differ.
        if (refL.size() != inputL.size()) {
            return false;
        }

        int size = Math.min(refL.size(), inputL.size());
        for (int i = 0; i < size; i++) {
            if (!compareComplete(refL.get(i), inputL.get(i), child, modelLoader)) {
                return false;
            }
        }
        return true;
    }

    private static boolean compareMapComplete(Object ref, Object input, SchemaNode schema,
            MetaModelLoader modelLoader) {
        Map<String, Object> refM = CastUtil.castMap(ref, String.class, Object.class);
        Map<String, Object> inputM = CastUtil.castMap(input, String.class, Object.class);

        Set<Map.Entry<String, Object>> refEntry = refM.entrySet();
        Set<Map.Entry<String, Object>> inputEntry = inputM.entrySet();
        // Equal size plus every ref key present in input means both key sets are identical. For
        // example, {a,b} against {a,c} fails on b.
        if (refEntry.size() != inputEntry.size()) {
            return false;
        }

        for (Map.Entry<String, Object> entry : refEntry) {
            if (!inputM.containsKey(entry.getKey())) {
                return false;
            }
            // Keys the schema's properties do not describe are compared without a schema.
            SchemaNode childSchema = null != schema ? schema.getProperties().get(entry.getKey()) : null;
            if (!compareComplete(entry.getValue(), inputM.get(entry.getKey()), childSchema, modelLoader)) {
                return false;
            }
        }
        return true;
    }
}
