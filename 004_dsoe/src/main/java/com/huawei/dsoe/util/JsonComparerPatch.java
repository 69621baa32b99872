/*
 * Checks whether a patch tree is already reflected in a destination tree. comparePatch resolves
 * the schema in the same way as JsonComparerComplete, then routes maps to compareMapPatch, lists
 * to one of two list comparisons, and other values to handleString, each recursing with child
 * schemas. Only what the patch contains is checked, so extra keys in dest never matter. The
 * ignoreSequence flag fixed at construction decides both whether list order counts and what a
 * one-sided null yields.
 */
package com.huawei.dsoe.util;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JsonComparerPatch {
    private final MetaModelLoader modelLoader;
    private final boolean ignoreSequence;

    /**
     * Reached only with both values non-null. Two strings match when equal after removing every
     * space, so "a b" equals "ab". A string against another type compares that value's toString,
     * so Integer 5 matches "5". Anything else uses equals.
     */
    private static boolean handleString(Object dest, Object patch) {
        if (patch instanceof String) {
            if (dest instanceof String) {
                String replace = ((String) dest).replace(" ", "");
                String replace2 = ((String) patch).replace(" ", "");
                return replace.equals(replace2);
            } else {
                return dest.toString().equals(patch);
            }
        } else {
            if (dest instanceof String) {
                return patch.toString().equals(dest);
            } else {
                return dest.equals(patch);
            }
        }
    }

    /**
     * 比较dest与patch是否一致，当patch中的属性在dest中不存在时，结果取决于ignoreSequence
     */
    public boolean comparePatch(Object dest, Object patch, SchemaNode schemaNode) {
        SchemaNode schema = schemaNode;
        if (null != schema) {
            if (schema.isVolatile()) {
                return true;
            }
            if (!SchemaNode.isInternalType(schema.getType())) {
                try {
                    schema = modelLoader.loadDataType(schema.getPackageName(), schema.getType());
                } catch (MetaModelParseException e) {
                    schema = null;
                }
                if (schema != null && schema.isVolatile()) {
                    return true;
                }
            }
        }
        if (null == dest && null == patch) {
            return true;
        } else if (null == dest || null == patch) {
            // A value present on only one side passes exactly when ignoreSequence is true. This
            // includes a patch key missing from dest, because destM.get returns null for it.
            return ignoreSequence;
        } else if (isMap(dest, patch)) {
            return compareMapPatch(dest, patch, schema);
        } else if (isList(dest, patch)) {
            return ignoreSequence ? compareListIgnoreSequence(dest, patch, schema) :
                    compareSequencedList(dest, patch, schema);
        } else {
            return handleString(dest, patch);
        }
    }

    private boolean isList(Object dest, Object patch) {
        return (dest instanceof List) && (patch instanceof List);
    }

    private boolean isMap(Object dest, Object patch) {
        return (dest instanceof Map) && (patch instanceof Map);
    }

    private boolean compareSequencedList(Object dest, Object patch, SchemaNode schema) {
        SchemaNode child = null;
        List<Object> destL = CastUtil.castList(dest);
        List<Object> patchL = CastUtil.castList(patch);

        if (null != schema) {
            child = schema.getEntrySchema();
        }

        // In ordered mode the lists must be the same length and match pairwise by index.
        if (destL.size() != patchL.size()) {
            return false;
        }
        for (int i = 0; i < destL.size(); i++) {
            if (!comparePatch(destL.get(i), patchL.get(i), child)) {
                return false;
            }
        }
        return true;
    }

    private boolean compareMapPatch(Object dest, Object patch, SchemaNode schema) {
        Map<String, Object> destM = CastUtil.castMap(dest, String.class, Object.class);
        Map<String, Object> patchM = CastUtil.castMap(patch, String.class, Object.class);

        // Only the patch's keys are walked, so dest keys the patch does not mention cannot cause a
        // mismatch.
        for (Map.Entry<String, Object> entry : patchM.entrySet()) {
            Optional<SchemaNode> schemaNode = Optional.ofNullable(schema)
                    .map(SchemaNode::getProperties)
                    .map(stringSchemaNodeMap -> stringSchemaNodeMap.get(entry.getKey()));

            if (!comparePatch(destM.get(entry.getKey()), entry.getValue(), schemaNode.orElse(null))) {
                return false;
            }
        }
        return true;
    }

    private boolean compareListIgnoreSequence(Object dest, Object patch, SchemaNode schema) {
        SchemaNode child = null;
        List<Object> destL = CastUtil.castList(dest);
        List<Object> patchL = CastUtil.castList(patch);

        if (null != schema) {
            child = schema.getEntrySchema();
        }
        // Each patch item must match at least one dest item. Matches are not consumed, so one dest
        // item can satisfy several patch items and the lengths may differ; dest [1,2,3] covers
        // patch [3,3].
        for (Object patchItem : patchL) {
            boolean matched = false;
            for (Object destItem : destL) {
                if (comparePatch(destItem, patchItem, child)) {
                    matched = true;
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    public JsonComparerPatch(MetaModelLoader modelLoader, boolean ignoreSequence) {
        this.modelLoader = modelLoader;
        this.ignoreSequence = ignoreSequence;
    }
}
