/*
 * Decides whether a service filter-and-sort query runs on the main table or on the index table,
 * and rewrites the query when the main table is chosen. checkWhetherIsMainTableScene collects
 * flags from the sort field and from both the AND and OR filter maps. fillAndProcessMainTable
 * stores the result as the table type. For the main table it calls
 * processMainTableFilterCondition, which turns basic intent fields into basic fields of the commit
 * type's basic table. It then regroups the moved filter items under that table key and drops
 * entries left empty.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.TableType;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQueryFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.QuerySortFieldPo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public final class MainTableProcessHelper {
    private MainTableProcessHelper() {
    }

    /**
     * 筛选sql：process主表和索引表
     *
     * @param filterIndexPo filterIndexPo
     */
    public static void fillAndProcessMainTable(LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo) throws ServiceException {
        // The table type is set in both cases, so later SQL always has it.
        boolean isMainTable = checkWhetherIsMainTableScene(filterIndexPo);
        filterIndexPo.setTableType(isMainTable ? TableType.MAINTABLE.getName() : TableType.INDEXTABLE.getName());
        //走主表sql, 需要对筛选条件中与主表相关的字段做处理
        if (isMainTable) {
            processMainTableFilterCondition(filterIndexPo);
        }
    }

    /**
     * 校验是否走主表分支
     *
     * @param filterIndexPo 入参
     * @return 是否走主表sql
     */
    public static boolean checkWhetherIsMainTableScene(LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo) {
        // A null query gives false, meaning the index table.
        if (null == filterIndexPo) {
            return false;
        }
        FieldCheckResult checkResult = new FieldCheckResult();
        // 排序字段
        QuerySortFieldPo sortPo = filterIndexPo.getSortPo();
        if (sortPo != null) {
            if (ServiceFieldType.BASIC_FIELD.getName().equals(sortPo.getFieldBasicType())) {
                checkResult.setHasBasicField(true);
            }
            if (ServiceFieldType.INTENT_FIELD.getName().equals(sortPo.getFieldBasicType())
                && sortPo.isServiceFieldInSpecial()
                && !ServiceFieldUtil.judgeIsBasicIntentField(sortPo.getTableField())) {
                checkResult.setHasSpecialIndexField(true);
            }
        }
        // 筛选字段
        doFilterMapCheck(filterIndexPo.getAndFilterMap(), checkResult);
        doFilterMapCheck(filterIndexPo.getOrFilterMap(), checkResult);
        // Example: a basic sort field plus filters only on basic intent fields gives true. Add one
        // special-index intent field that is not a basic intent field, and the result is false,
        // even with the basic field present.
        return checkResult.isHasBasicField() && !checkResult.isHasSpecialIndexField();
    }

    /**
     * 走主表分支，对筛选条件中与主表相关的字段做处理，分两类
     *
     * @param filterIndexPo 筛选对象
     */
    public static void processMainTableFilterCondition(LikeQuerySortPageOnServiceFilterOnIndexPo filterIndexPo) throws ServiceException {
        if (null == filterIndexPo) {
            return;
        }
        QuerySortFieldPo sortPo = filterIndexPo.getSortPo();
        // 对主表支持检索的意图排序字段进行处理
        if (sortPo != null && isBasicIntentFieldIndex(sortPo)) {
            sortPo.setFieldBasicType(ServiceFieldType.BASIC_FIELD.getName());
            sortPo.setFieldType(ServiceFieldUtil.getBasicTableName(CommitType.fromName(filterIndexPo.getType())));
            sortPo.setServiceFieldInSpecial(false);
        }
        //对筛选map中意图字段的处理
        processFilterMap(filterIndexPo.getAndFilterMap(), filterIndexPo.getType());
        processFilterMap(filterIndexPo.getOrFilterMap(), filterIndexPo.getType());

        // This cleanup must follow processFilterMap, because moving items out can leave a key's
        // list empty.
        filterIndexPo.getAndFilterMap().entrySet().removeIf(stringListEntry -> CollectionUtils.isEmpty(stringListEntry.getValue()));
        filterIndexPo.getOrFilterMap().entrySet().removeIf(stringListEntry -> CollectionUtils.isEmpty(stringListEntry.getValue()));
    }

    private static void processFilterMap(Map<String, List<LikeQueryFilterItemPo>> filterMap, String commitType) throws ServiceException {
        if (MapUtils.isEmpty(filterMap)) {
            return;
        }
        // Items moving to a key not yet in filterMap wait here. Putting new keys into filterMap
        // while its entrySet is being walked would break the iteration, so they are merged in
        // after the loop.
        Map<String, List<LikeQueryFilterItemPo>> tmpFilterMap = Maps.newHashMap();
        // 对于同一类tablefiledtype, 放在一个sql中
        for (Map.Entry<String, List<LikeQueryFilterItemPo>> curMapEntry : filterMap.entrySet()) {
            // The explicit iterator lets a moved item be removed from its old list during the
            // walk.
            Iterator<LikeQueryFilterItemPo> iter = curMapEntry.getValue().iterator();

            while (iter.hasNext()) {
                LikeQueryFilterItemPo itemPo = iter.next();
                // 将意图字段筛选转为基础字段查询
                if (isBasicIntentFieldIndex(itemPo)) {
                    itemPo.setFieldBasicType(ServiceFieldType.BASIC_FIELD.getName());
                    itemPo.setFieldType(ServiceFieldUtil.getBasicTableName(CommitType.fromName(commitType)));
                    // 从原序列删除
                    iter.remove();
                    // Each moved item goes under its new fieldType key. For example, with two
                    // moved items whose new key K is absent, the first creates K's list in
                    // tmpFilterMap, the second joins that list, and putAll then adds K to
                    // filterMap.
                    if (filterMap.containsKey(itemPo.getFieldType())) {
                        filterMap.get(itemPo.getFieldType()).add(itemPo);
                    } else if (tmpFilterMap.containsKey(itemPo.getFieldType())) {
                        tmpFilterMap.get(itemPo.getFieldType()).add(itemPo);
                    } else {
                        // 原本不含有，加入临时map
                        tmpFilterMap.put(itemPo.getFieldType(), Lists.newArrayList(itemPo));
                    }
                }
            }
        }
        // 将临时的map加到原map中
        filterMap.putAll(tmpFilterMap);
    }

    /**
     * Flags are only ever set to true and never cleared. So one matching item anywhere in either
     * map, or in the sort field, decides each flag.
     */
    private static void doFilterMapCheck(Map<String, List<LikeQueryFilterItemPo>> filterMap, FieldCheckResult checkResult) {
        if (MapUtils.isEmpty(filterMap)) {
            return;
        }
        for (Map.Entry<String, List<LikeQueryFilterItemPo>> curMapEntry : filterMap.entrySet()) {
            for (LikeQueryFilterItemPo itemPo : curMapEntry.getValue()) {
                if (ServiceFieldType.BASIC_FIELD.getName().equals(itemPo.getFieldBasicType())) {
                    checkResult.setHasBasicField(true);
                }
                if (ServiceFieldType.INTENT_FIELD.getName().equals(itemPo.getFieldBasicType())
                    && itemPo.isServiceFieldInSpecial()
                    && !ServiceFieldUtil.judgeIsBasicIntentField(itemPo.getTableField())) {
                    checkResult.setHasSpecialIndexField(true);
                }
            }
        }
    }

    /**
     * 是否是存在基础意图索引的字段
     */
    private static boolean isBasicIntentFieldIndex(LikeQueryFilterItemPo itemPo) {
        // True only for an intent field that is marked special and that judgeIsBasicIntentField
        // accepts. These are the fields the main table can search.
        return ServiceFieldType.INTENT_FIELD.getName().equals(itemPo.getFieldBasicType())
            && itemPo.isServiceFieldInSpecial()
            && ServiceFieldUtil.judgeIsBasicIntentField(itemPo.getTableField());
    }

    /**
     * Same test as the filter-item overload, for the sort field type.
     */
    private static boolean isBasicIntentFieldIndex(QuerySortFieldPo sortPo) {
        return ServiceFieldType.INTENT_FIELD.getName().equals(sortPo.getFieldBasicType())
            && sortPo.isServiceFieldInSpecial()
            && ServiceFieldUtil.judgeIsBasicIntentField(sortPo.getTableField());
    }

    /**
     * Gathers the two flags across the sort field and both filter maps. Both start false.
     */
    private static class FieldCheckResult {
        private boolean hasBasicField; // 是否含有基础字段
        private boolean hasSpecialIndexField; // 是否含有有特殊索引的字段

        public boolean isHasBasicField() {
            return hasBasicField;
        }

        public boolean isHasSpecialIndexField() {
            return hasSpecialIndexField;
        }

        public void setHasBasicField(boolean hasBasicField) {
            this.hasBasicField = hasBasicField;
        }

        public void setHasSpecialIndexField(boolean hasSpecialIndexField) {
            this.hasSpecialIndexField = hasSpecialIndexField;
        }
    }
}
