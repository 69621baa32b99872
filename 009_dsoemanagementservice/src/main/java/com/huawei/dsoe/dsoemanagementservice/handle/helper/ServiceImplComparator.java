/*
 * Compares two property trees recursively under an optional schema. Maps are compared key by key,
 * lists by pairing each source item with a target item not yet used, and everything else as
 * strings. The source side is the data being checked, and in patch mode empty source values and
 * extra target list items are tolerated. visit and leave track the current key for logDiff, and
 * findMatch pauses logging while it tries candidate items. Instances carry per-comparison state,
 * so build creates a new one for each use.
 */
package com.huawei.dsoe.dsoemanagementservice.handle.helper;

import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.SchemaListUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务实例数据比较工具类，基于schema进行比较
 *
 */
public class ServiceImplComparator extends ServiceImplComparatorHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceImplComparator.class);

    /**
     * Nesting depth of findMatch calls; only the outermost call pauses and resumes logging,
     * because findMatch can reach compare, compareList and findMatch again.
     */
    private int logPauseDepth = 0;

    /**
     * build模式
     *
     * @return ServiceImplComparator
     */
    public static ServiceImplComparator build() {
        // Options keep their defaults unless setPatchMode or setCompareAll is chained after this.
        return new ServiceImplComparator();
    }

    /**
     * 设置patchMode
     *
     * @param patchMode patch模式
     * @return ServiceImplComparator
     */
    public ServiceImplComparator setPatchMode(boolean patchMode) {
        this.patchMode = patchMode;
        return this;
    }

    /**
     * 设置全部比较
     *
     * @param compareAll 全部比较
     * @return ServiceImplComparator
     */
    public ServiceImplComparator setCompareAll(boolean compareAll) {
        this.compareAll = compareAll;
        return this;
    }

    /**
     * 比较数据是否相同
     *
     * @param srcProps 源数据
     * @param dstProps 目标数据
     * @param schema 目标的schema
     * @return true - 相同
     */
    public boolean compare(Object srcProps, Object dstProps, SchemaNode schema) {
        // Order matters: an ignored schema or equal values win first, then the patch-mode
        // empty-source rule, and only after those does emptiness on either side mean a difference.
        if ((isSchemaIgnored(schema)) || (absoluteEquals(srcProps, dstProps))) {
            return true;
        }
        if ((patchMode) && (isEmpty(srcProps))) {
            return true;
        }
        if ((isEmpty(srcProps)) || (isEmpty(dstProps))) {
            return false;
        }
        // Unless typeTolerate is set, values of different classes never match, even when their
        // text would.
        if ((!typeTolerate) && (!srcProps.getClass().equals(dstProps.getClass()))) {
            return false;
        }
        // Dispatch on shape: a map pairs with a map and a list with a list; mixed shapes (possible
        // with typeTolerate) and scalars fall back to compareAsString.
        if ((SchemaHelper.getInstance().isMap(srcProps)) && (SchemaHelper.getInstance().isMap(dstProps))) {
            return compareMap(CastUtil.castMap(srcProps), CastUtil.castMap(dstProps), schema);
        } else if ((SchemaHelper.getInstance().isList(srcProps)) && (SchemaHelper.getInstance().isList(dstProps))) {
            return compareList(CastUtil.castList(srcProps), CastUtil.castList(dstProps), schema);
        } else {
            return compareAsString(srcProps, dstProps);
        }
    }

    private boolean compareMap(Map<String, Object> srcProps, Map<String, Object> dstProps, SchemaNode parentSchema) {
        if (isSchemaIgnored(parentSchema)) {
            return true;
        }
        // Keys from both sides, so a key present on only one side is still compared, with null as
        // its missing value.
        Set<String> keySet = new HashSet<>();
        keySet.addAll(srcProps.keySet());
        keySet.addAll(dstProps.keySet());
        for (String key : keySet) {
            // Each visit is paired with exactly one leave on every path out of the loop body,
            // which keeps the key path for logDiff in step.
            visit(key);
            if (isOperation(srcProps, dstProps)) {
                LOGGER.warn("<<SYNC>> operation key : {}", srcProps.get("patchOperation"));
                logDiff();
                leave();
                return false;
            }
            // Excluded keys are skipped without comparing their values.
            if (needExclude(srcProps, key, parentSchema)) {
                LOGGER.info("<<SYNC>> key {} is excluded", key);
                leave();
                continue;
            }
            // The child schema for this key drives the recursive comparison.
            SchemaNode subSchema = SchemaHelper.getInstance().loadSubSchema(parentSchema, key);
            boolean match = compare(srcProps.get(key), dstProps.get(key), subSchema);
            if (!match) {
                logDiff();
                leave();
                return false;
            }
            leave();
        }
        return true;
    }

    private boolean compareList(List<Object> srcProps, List<Object> dstProps, SchemaNode parentSchema) {
        if (isSchemaIgnored(parentSchema)) {
            return true;
        }
        // In patch mode the target list may hold more items than the source.
        if ((!patchMode) && (srcProps.size() != dstProps.size())) {
            return false;
        }
        SchemaNode subSchema = SchemaHelper.getInstance().loadSubSchema(parentSchema, null);
        List<String> key = SchemaHelper.getInstance().getSchemaKey(parentSchema, srcProps);
        // These are copies, so removing matched items does not change the caller's lists.
        List<Object> srcList = new ArrayList<>(srcProps);
        List<Object> dstList = new ArrayList<>(dstProps);
        for (Object srcItem : srcList) {
            // Each target item can be used once: with source [a, a] and target [a, b], the first a
            // takes target a, which is then removed, and the second a finds no match.
            Object matchItem = findMatch(dstList, srcItem, subSchema, key);
            if (matchItem == null) {
                return false;
            }
            if (!compare(srcItem, matchItem, subSchema)) {
                return false;
            }
            dstList.remove(matchItem);
        }
        return true;
    }

    private Object findMatch(List<Object> dstList, Object target, SchemaNode schema, List<String> key) {
        // Null when no target items remain, so a source list longer than the unmatched target
        // fails in compareList.
        if ((CollectionUtils.isEmpty(dstList)) || (target == null)) {
            return null;
        }
        if (logPauseDepth++ == 0) {
            pauseLog();
        }
        Object matchData;
        // Without schema key fields, or for non-map items, a candidate must fully compare equal;
        // with keys, only key values are matched here, and the full comparison follows in
        // compareList.
        if ((!CollectionUtils.isNotEmpty(key)) || (!SchemaHelper.getInstance().isMap(target))) {
            matchData = dstList.stream()
                .filter(dst -> compare(target, dst, schema))
                .findAny().orElse(null);
        } else {
            List<Object> targetKey = SchemaListUtil.getListItemKey(CastUtil.castMap(target), key);
            matchData = dstList.stream()
                .filter(dst -> Objects
                    .equals(targetKey, SchemaListUtil.getListItemKey(CastUtil.castMap(dst), key)))
                .findAny().orElse(null);
        }
        if (--logPauseDepth == 0) {
            resumeLog();
        }
        return matchData;
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }
}
