/*
 * Converts request group-by items and URI filter items into persistence objects that say which
 * table and column each field is read from. ServiceFieldUtil sorts each item into one of four
 * kinds: a basic field, a basic intent field, a basic impl field, or a field backed by a JSON
 * path. The first three follow fixed mapping rules, and the last goes through the parent's path
 * lookup. A group-by item without a path is dropped with a warning. A filter item without a path
 * is kept but flagged as an invalid condition.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IsIndexed;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.GroupByItemParam;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SortOrGroupByItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilterItem;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQueryFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.StatisticGroupByItemPo;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterConverterHelper extends FilterConverterCommonHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger (FilterConverterHelper.class);

    /**
     * Column read for an "id" group-by when the node type has a special index table.
     */
    private static final String SPECIAL_INDEX_ROOT_SERVICEID = "rootServiceID";

    public List<StatisticGroupByItemPo> convertGroupByParam2POs(GroupByItemParam groupByParam, String nodeType,
                                                                CommitType commitType) throws ServiceException {
        List<StatisticGroupByItemPo> groupByItemPos = Lists.newArrayList ();
        // Resolved once per call and shared by every item. It drives both the id redirect and the
        // sub-index-table flag in buildGroupByItem.
        String specialIndexTable = modelSchemaMgr.getAndSaveSpecialIndexTable (nodeType);
        // 构造StatisticGroupByItemPo
        for (SortOrGroupByItem groupByItem : groupByParam.getGroupByItems ()) {
            StatisticGroupByItemPo groupByItemPo = buildGroupByItem (specialIndexTable, groupByItem, commitType);
            // Null means the field had no usable JSON path; skipping it keeps the remaining
            // group-by items.
            if (null == groupByItemPo) {
                continue;
            }
            // 判断是否是子service自己的返回字段
            // 判断逻辑：subServiceType中包含子service自身，则为子service自己的返回字段；
            String subServiceType = groupByItem.getSubServiceType ();
            // Example: nodeType "a" matches subServiceType "a" or "a.b", but not "ab" or "b.a". An
            // empty subServiceType never counts as the node's own field.
            boolean isSelfSubServiceField = StringUtils.isNotEmpty (subServiceType)
                    && (subServiceType.equals (nodeType) || subServiceType.startsWith (nodeType + "."));
            groupByItemPo.setSonAttribute (isSelfSubServiceField);
            groupByItemPos.add (groupByItemPo);
        }

        return groupByItemPos;
    }

    /**
     * Starts from a PO carrying the field-type name, short name and alias, then fills in table,
     * column and flags by field kind. Only a path-backed field with no resolvable JSON path yields
     * null.
     */
    public StatisticGroupByItemPo buildGroupByItem(String subServiceIndexTable, SortOrGroupByItem groupByItem,
                                                   CommitType commitType) throws ServiceException {
        String fieldName = groupByItem.getField ();
        String subServiceType = groupByItem.getSubServiceType ();
        boolean isMemberService = groupByItem.isMemberService ();
        // Both the classification and the short name depend on isMemberService, so the same field
        // string can map differently for member services.
        ServiceFieldType serviceFieldType = ServiceFieldUtil.judgeServiceFieldType (fieldName, isMemberService);
        // 去掉域前缀的字段短名字
        String shortFieldName = ServiceFieldUtil.extractShortFieldName (fieldName, isMemberService);

        StatisticGroupByItemPo groupByItemPo = new StatisticGroupByItemPo (serviceFieldType.getName (), shortFieldName,
                null, constructFieldAlias (subServiceType, fieldName));
        if (serviceFieldType.isBasicFieldType ()) {
            return buildStatisticBasicGroupByItemPo (subServiceIndexTable, serviceFieldType, shortFieldName,
                    groupByItemPo, commitType);
        } else if (ServiceFieldType.INTENT_FIELD.equals (serviceFieldType)
                && ServiceFieldUtil.judgeIsBasicIntentField (shortFieldName)) {
            // Basic intent fields are read from the commit type's service special index table
            // under their own short name.
            groupByItemPo.setFieldType (ServiceFieldUtil.getServiceSpecialIndexTable (commitType));
            groupByItemPo.setTableField (getTableFieldName (serviceFieldType, shortFieldName));
            groupByItemPo.setServiceFieldInSpecial (true);
            groupByItemPo.setFastStatisticsFeild (ServiceFieldUtil.judgeFastStatisticsField (shortFieldName));
            return groupByItemPo;
        } else if (ServiceFieldType.IMPL_FIELD.equals (serviceFieldType)
                && ServiceFieldUtil.judgeIsBasicImplField (shortFieldName)) {
            return buildImplBasicGroupPo (shortFieldName, groupByItemPo);
        }

        // 查询jsonPath信息
        JsonPathInfo jsonPathInfo = getJsonPathInfo (serviceFieldType, subServiceType, shortFieldName);
        if (null == jsonPathInfo) {
            // 当前只跳过该字段，进行其它字段的封装
            LOGGER.warn ("subServiceType {} fieldName {} does not have jsonPath.", subServiceType, fieldName);
            return null;
        }

        // false means the list-with-sort index is never considered for group-by; only sort fields
        // use it.
        String fieldTableName = getFieldTableName (serviceFieldType, jsonPathInfo, commitType, false);
        groupByItemPo.setFieldType (fieldTableName);
        groupByItemPo.setJsonPathId (MOPOConverter.toByte (jsonPathInfo.getJsonPathId ()));
        groupByItemPo.setTableField (getTableFieldName (serviceFieldType, shortFieldName, jsonPathInfo, false));
        groupByItemPo.setServiceFieldInSpecial (jsonPathInfo.specialIndexActive ());
        groupByItemPo.setFastStatisticsFeild (jsonPathInfo.isStatisticsField ());
        // Flags fields whose table is the node type's own special index table. In every other case
        // the flag is left as the PO already had it.
        if (StringUtils.isNotEmpty (subServiceIndexTable) && subServiceIndexTable.equals (fieldTableName)) {
            groupByItemPo.setSubIndexTableField (true);
        }
        return groupByItemPo;
    }

    /**
     * Basic fields default to the commit type's basic table and their short name. Example: when
     * the index table is known, a group-by on "id" instead reads rootServiceID from that table and
     * is marked as an impl field in special storage.
     */
    private StatisticGroupByItemPo buildStatisticBasicGroupByItemPo(String subServiceIndexTable,
                                                                    ServiceFieldType serviceFieldType, String shortFieldName,
                                                                    StatisticGroupByItemPo groupByItemPo, CommitType commitType) {
        groupByItemPo.setFieldType (ServiceFieldUtil.getBasicTableName (commitType));
        groupByItemPo.setTableField (getTableFieldName (serviceFieldType, shortFieldName));
        // 针对id字段进行特殊化处理
        if (StringUtils.isNotEmpty (subServiceIndexTable) && "id".equals (shortFieldName)) {
            groupByItemPo.setFieldType (subServiceIndexTable);
            groupByItemPo.setTableField (SPECIAL_INDEX_ROOT_SERVICEID);
            groupByItemPo.setFieldBasicType (ServiceFieldType.IMPL_FIELD.getName ());
            groupByItemPo.setServiceFieldInSpecial (true);
            groupByItemPo.setSubIndexTableField (true);
        }
        return groupByItemPo;
    }

    /**
     * Basic impl fields are read from the fixed tbl_impl_fulfill_node table by short name and are
     * tagged with the impl-basic type.
     */
    private StatisticGroupByItemPo buildImplBasicGroupPo(String shortFieldName,
                                                         StatisticGroupByItemPo groupByItemPo) {
        groupByItemPo.setFieldType ("tbl_impl_fulfill_node");
        groupByItemPo.setFieldBasicType (ServiceFieldType.IMPL_BASIC_FIELD.getName ());
        groupByItemPo.setTableField (shortFieldName);
        groupByItemPo.setServiceFieldInSpecial (true);
        groupByItemPo.setFastStatisticsFeild (ServiceFieldUtil.judgeFastStatisticsField (shortFieldName));
        return groupByItemPo;
    }

    /**
     * 构建LikeQueryFilterItemPo
     */
    LikeQueryFilterItemPo buildFieldItem(URIFilterItem item, CommitType commitType) throws ServiceException {
        String fieldName = item.getField ();
        boolean isMemberService = item.isMemberService ();
        ServiceFieldType serviceFieldType = ServiceFieldUtil.judgeServiceFieldType (fieldName, isMemberService);
        // 去掉域前缀的字段短名字
        String shortFieldName = ServiceFieldUtil.extractShortFieldName (fieldName, isMemberService);
        // The builder seeds the PO with the short name, raw value, op, field-type name and
        // son-attribute flag. Each branch below then sets the table, column and index type, plus
        // the value converted for that op and index type.
        LikeQueryFilterItemPo filterItemPo = new LikeQueryFilterItemPo.LikeQueryFilterItemPoBuilder (shortFieldName,
                item.getFieldValue (), null, serviceFieldType.getName (), item.isSonAttribute ())
                .addOperation (item.getOp ()).buildLikeQueryFilterItemPo ();
        if (serviceFieldType.isBasicFieldType ()) {
            // The recorded index type comes from the basic field itself, but the value is
            // converted as NOTINDEXED.
            filterItemPo.setFieldIndexType (ServiceFieldUtil.getBasicFieldIndexType (shortFieldName).getName ());
            // 基本字段存放到基本字段表中
            filterItemPo.setFieldType (ServiceFieldUtil.getBasicTableName (commitType));
            filterItemPo.setTableField (getTableFieldName (serviceFieldType, shortFieldName));
            filterItemPo.setFieldValue (convertFieldValue (item.getOp (), serviceFieldType, IsIndexed.NOTINDEXED
                    .getName (), shortFieldName, item.getFieldValue ()));
            return filterItemPo;
        } else if (ServiceFieldType.INTENT_FIELD.equals (serviceFieldType)
                && ServiceFieldUtil.judgeIsBasicIntentField (shortFieldName)) {
            return buildIntentFilterItemPo (item, commitType, serviceFieldType, shortFieldName, filterItemPo);
        } else if (ServiceFieldType.IMPL_FIELD.equals (serviceFieldType)
                && ServiceFieldUtil.judgeIsBasicImplField (shortFieldName) && !"false".equalsIgnoreCase (
                item.getNativeField ())) {
            return buildImplBasicFilterItemPo (item, serviceFieldType, shortFieldName, filterItemPo);
        }
        // 查询jsonPath信息
        String subServiceType = item.getSubServiceType ();
        JsonPathInfo jsonPathInfo = getJsonPathInfo (serviceFieldType, subServiceType, shortFieldName);
        // A path without an id cannot be addressed, so it is handled the same as a missing path.
        if (null == jsonPathInfo || StringUtils.isEmpty (jsonPathInfo.getJsonPathId ())) {
            // 当前查询jsonPath为空，置为不合法条件
            LOGGER.warn ("subServiceType {} shortFieldName {} does not have jsonPath.", subServiceType, shortFieldName);
            // The item is still returned, flagged invalid, so the caller sees the condition
            // instead of losing it.
            filterItemPo.setInValidCondition (true);
        } else {
            // The path's indexed flag sets both the stored index type and the index type used when
            // converting the value.
            String indexedName = IsIndexed.fromValue (jsonPathInfo.getJudgeIsIndexed ()).getName ();
            // false again, so filters never consider the list-with-sort index.
            filterItemPo.setFieldType (getFieldTableName (serviceFieldType, jsonPathInfo, commitType, false));
            filterItemPo.setTableField (getTableFieldName (serviceFieldType, shortFieldName, jsonPathInfo, false));
            filterItemPo.setServiceFieldInSpecial (jsonPathInfo.specialIndexActive ());
            filterItemPo.setFieldValue (convertFieldValue (item.getOp (), serviceFieldType, indexedName,
                    shortFieldName, item.getFieldValue ()));
            filterItemPo.setFieldIndexType (indexedName);
            filterItemPo.setJsonPathId (MOPOConverter.toByte (jsonPathInfo.getJsonPathId ()));
            filterItemPo.setFastStatisticsField (jsonPathInfo.isStatisticsField ());
            filterItemPo.setSonAttribute (item.isSonAttribute ());
        }
        return filterItemPo;
    }

    /**
     * Basic intent fields are filtered in the commit type's service special index table. The
     * recorded index type and the value conversion both use getBasicIntentFieldIndexType.
     */
    private LikeQueryFilterItemPo buildIntentFilterItemPo(URIFilterItem item, CommitType commitType,
                                                          ServiceFieldType serviceFieldType, String shortFieldName, LikeQueryFilterItemPo filterItemPo)
            throws ServiceException {
        filterItemPo.setFieldIndexType (ServiceFieldUtil.getBasicIntentFieldIndexType (shortFieldName).getName ());
        // 特殊索引表取这个字段
        filterItemPo.setFieldType (ServiceFieldUtil.getServiceSpecialIndexTable (commitType));
        filterItemPo.setServiceFieldInSpecial (true);
        filterItemPo.setTableField (getTableFieldName (serviceFieldType, shortFieldName));
        filterItemPo.setFieldValue (convertFieldValue (item.getOp (), serviceFieldType, ServiceFieldUtil
                .getBasicIntentFieldIndexType (shortFieldName).getName (), shortFieldName, item.getFieldValue ()));
        filterItemPo.setFastStatisticsField (ServiceFieldUtil.judgeFastStatisticsField (shortFieldName));
        return filterItemPo;
    }

    /**
     * Basic impl fields filter tbl_impl_fulfill_node by short name. Index type comes from
     * getBasicImplFieldIndexType, while the value is converted as NOTINDEXED.
     */
    private LikeQueryFilterItemPo buildImplBasicFilterItemPo(URIFilterItem item, ServiceFieldType serviceFieldType,
                                                             String shortFieldName, LikeQueryFilterItemPo filterItemPo) throws ServiceException {
        filterItemPo.setFieldIndexType (ServiceFieldUtil.getBasicImplFieldIndexType (shortFieldName).getName ());
        filterItemPo.setFieldType ("tbl_impl_fulfill_node");
        filterItemPo.setTableField (shortFieldName);
        filterItemPo.setFieldValue (convertFieldValue (item.getOp (), serviceFieldType, IsIndexed.NOTINDEXED.getName (),
                shortFieldName, item.getFieldValue ()));
        filterItemPo.setFieldBasicType (ServiceFieldType.IMPL_BASIC_FIELD.getName ());
        return filterItemPo;
    }
}
