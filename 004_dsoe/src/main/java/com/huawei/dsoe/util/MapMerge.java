/*
 * Merges a patch map into a target map in place. mergeMap walks the patch, deletes keys whose
 * patch value is null, recurses into nested maps, overwrites scalars and hands lists to mergeList.
 * When isUniqueArray and isUniqueArrayDest both hold, increaseMergeArray merges list items by key;
 * otherwise the patch list replaces the target list. The property and element schemas are passed
 * down so nested lists can be merged the same way. Map or list shape mismatches raise
 * ExceptionWithJsonPath.
 */
package com.huawei.dsoe.util;

import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MapMerge extends BaseMapMerge {

    private MapMerge() {
    }

    public static final Logger LOGGER = LoggerFactory.getLogger(MapMerge.class);

    private static final String PATCH_OPERATION_KEY = "patchOperation";

    /**
     * A patch list item whose "patchOperation" field holds this value removes its matching target
     * item instead of being merged into it.
     */
    private static final String PATCH_OPERATION_VALUE = "op-delete";

    public static void mergeMap(Map<String, Object> target, Map<String, Object> patch) throws
            ExceptionWithJsonPath {
        mergeMap(target, patch, null, null);
    }

    /**
     * 1、如果dest中存在patch中的属性：patch值为null时删除，Map与List递归合并，其余直接替换
     * 2、如果目标复杂类型不匹配，抛出异常
     * 3、如果patch中的属性在dest中不存在，新增
     */
    public static void mergeMap(Map<String, Object> target, Map<String, Object> patch,
                                SchemaNode schema, MetaModelLoader modelLoader) throws ExceptionWithJsonPath {
        if (null == target) {
            throw new ExceptionWithJsonPath("error, target map is null");
        }
        SchemaNode subSchema = BaseMapMergeHelper.handleTypeSchema(schema, modelLoader);
        for (Map.Entry<String, Object> entry : patch.entrySet()) {
            Object value = entry.getValue();
            Object destValue = target.get(entry.getKey());
            SchemaNode accord = getActualSchema(subSchema, entry);
            // A target value of null counts as absent, so the patch value is simply stored, even
            // when it is null itself.
            if (null != destValue) {
                if (null == value) {
                    target.remove(entry.getKey());
                } else if (value instanceof Map) {
                    if (!(destValue instanceof Map)) {
                        throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH,
                                "error, target structure not match patch %s", entry.getKey()));
                    }
                    Map<String, Object> patchArray = CastUtil.castMap(value);
                    mergeMap(CastUtil.castMap(destValue), patchArray, accord, modelLoader);
                } else if (value instanceof List) {
                    mergeList(target, entry, accord, modelLoader);
                } else {
                    // A scalar overwrites the target value, even when that value is a map or list.
                    target.put(entry.getKey(), value);
                }
            } else {
                target.put(entry.getKey(), value);
            }
        }
    }

    /**
     * Works on bare lists: when both sides qualify, old is merged in place and returned. Otherwise
     * newList is returned and the caller must store it.
     */
    public static List<Object> mergeList(List<Object> old, List<Object> newList, SchemaNode accord,
                                         MetaModelLoader modelLoader) throws ExceptionWithJsonPath {
        if (isUniqueArray(newList, accord) && isUniqueArrayDest(old, accord)) {
            increaseMergeArray(old, newList, accord, modelLoader);
            return old;
        } else {
            return newList;
        }
    }

    private static void mergeList(Map<String, Object> dest, Map.Entry<String, Object> entry,
                                  SchemaNode accord, MetaModelLoader modelLoader) throws ExceptionWithJsonPath {
        Object destValue = dest.get(entry.getKey());
        if (!(destValue instanceof List)) {
            throw new ExceptionWithJsonPath(String
                    .format(Locale.ENGLISH, "error, dest structure not match patch %s", entry.getKey()));
        }
        Object value = entry.getValue();
        if (isUniqueArray(CastUtil.castList(value), accord)
                && isUniqueArrayDest(CastUtil.castList(destValue), accord)) {
            increaseMergeArray(CastUtil.castList(destValue), CastUtil.castList(value), accord, modelLoader);
        } else {
            // Non-keyed lists are replaced whole by the patch list.
            dest.put(entry.getKey(), value);
        }
    }

    /**
     * 返回instances的属性在model中不存在的路径
     */
    public static List<String> mergeMapConditional(Object target, Object patch, SchemaNode schema,
                                                   MetaModelLoader modelLoader) throws ExceptionWithJsonPath {

        return mergeMapConditional(target, patch, schema, modelLoader, "");
    }

    private static void increaseMergeArray(List<Object> destValue, List<Object> patchValue,
                                           SchemaNode schema, MetaModelLoader modelLoader) throws ExceptionWithJsonPath {
        // Items are merged with the list's element schema, resolved through handleTypeSchema,
        // while item keys are taken with the unresolved list schema.
        SchemaNode accord = getActualSchema(BaseMapMergeHelper.handleTypeSchema(schema, modelLoader));
        List<Object> toRemove = new ArrayList<>();
        List<Object> toAdd = new ArrayList<>();
        // Example, assuming getListItemKey yields [id]: target [{id:1,v:a},{id:2}] with patch
        // [{id:1,v:b},{id:2,patchOperation:op-delete},{id:3}] becomes [{id:1,v:b},{id:3}].
        for (Object patchArrayI : patchValue) {
            if (null == patchArrayI) {
                continue;
            }
            List<Object> patchArrayIId = SchemaListUtil.getListItemKey(CastUtil.castMap(patchArrayI), schema);
            boolean isFindIInDestValue = false;
            boolean isToDelete = false;

            Object patchOperationObj = CastUtil.castMap(patchArrayI).get(PATCH_OPERATION_KEY);
            String patchOperation = (String) CastUtil.castModel(patchOperationObj);

            if (StringUtils.equals(patchOperation, PATCH_OPERATION_VALUE)) {
                isToDelete = true;
            }
            for (Object destArrayJ : destValue) {
                List<Object> destArrayJId = SchemaListUtil.getListItemKey(CastUtil.castMap(destArrayJ), schema);
                // Key lists are compared with Objects.equals, and only the first dest item with an
                // equal key is used.
                if (Objects.equals(patchArrayIId, destArrayJId)) {
                    if (isToDelete) {
                        toRemove.add(destArrayJ);
                    } else {
                        mergeMap(CastUtil.castMap(destArrayJ), CastUtil.castMap(patchArrayI), accord, modelLoader);
                    }
                    isFindIInDestValue = true;
                    break;
                }
            }
            // A delete request that matches nothing is dropped.
            if (!isFindIInDestValue && !isToDelete) {
                toAdd.add(patchArrayI);
            }
        }
        // Removals and appends wait until the loops finish so that destValue is not changed while
        // it is being iterated. New items go to the end in patch order.
        destValue.removeAll(toRemove);
        destValue.addAll(toAdd);
    }

    /**
     * Returns the schema of this entry's property, or null when there is no schema or no such
     * property.
     */
    private static SchemaNode getActualSchema(SchemaNode schema, Map.Entry<String, Object> entry) {
        SchemaNode accord = null;
        if (null != schema && null != schema.getProperties()) {
            accord = schema.getProperties().get(entry.getKey());
        }
        return accord;
    }

    private static SchemaNode getActualSchema(SchemaNode schema) {
        SchemaNode accord = null;
        if (null != schema && null != schema.getEntrySchema()) {
            accord = schema.getEntrySchema();
        }
        return accord;
    }

    @Override
    int getHashCode() {
        return this.hashCode();
    }
}
