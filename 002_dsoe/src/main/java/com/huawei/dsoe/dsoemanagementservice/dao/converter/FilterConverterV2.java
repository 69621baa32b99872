/*
 * Turns a FilterParams request into a LikeQuerySortPageOnServiceFilterOnIndexPo query condition.
 * Paging, the sort type and the commit type's name go into the constructor first. The AND and OR
 * filter items are then grouped by the table each one targets, and an optional sort field is
 * resolved to a table, column and json path id. appendAndOrList reads the commit type back from
 * the stored name, so the constructor must run before filters are appended. The field-to-table
 * helpers called here are inherited from FilterConverterHelper.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.converter;

import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldType;
import com.huawei.dsoe.dsoemanagementservice.dao.field.ServiceFieldUtil;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.CommitType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.JsonPathInfo;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SortOrGroupByItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.SubServiceImplFilterParams;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilterItem;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.URIFilters;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQueryFilterItemPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.LikeQuerySortPageOnServiceFilterOnIndexPo;
import com.huawei.dsoe.dsoemanagementservice.dao.po.QuerySortFieldPo;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * FilterParams转LikeQuerySortPageOnServiceFilterOnIndexPo
 */

@Component
@Lazy
public class FilterConverterV2 extends FilterConverterHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilterConverterV2.class);

    /**
     * FilterParams转SortPageOnServiceFilterOnIndexPo
     *
     * @param filterParams 待转换的类
     * @param commitType   提交类型
     * @return SortPageOnServiceFilterOnIndexPo
     */
    public LikeQuerySortPageOnServiceFilterOnIndexPo toSortPageOnServiceFilterOnIndexV2(final FilterParams filterParams, final CommitType commitType)
            throws ServiceException {
        // The commit type is stored by name only, and appendAndOrList turns that name back into a
        // CommitType, so this object must be built before any filter is appended.
        LikeQuerySortPageOnServiceFilterOnIndexPo queryCondition = new LikeQuerySortPageOnServiceFilterOnIndexPo(filterParams.getSortType()
                , filterParams.getOffset(), filterParams.getLimit(), commitType.getName());
        // A null filter set returns at once and leaves the AND and OR maps as the constructor
        // created them.
        appendAndOrList(filterParams.getFilters(), queryCondition);
        // Only the SubServiceImplFilterParams subtype carries a node type; for any other params
        // the sort field is resolved with a null node type.
        boolean isSubServiceImplScene = filterParams instanceof SubServiceImplFilterParams;

        SortOrGroupByItem sortItem = filterParams.getSort();

        if (null != sortItem) {
            String nodeTypeOrServiceType = null;
            if (isSubServiceImplScene) {
                nodeTypeOrServiceType = ((SubServiceImplFilterParams) filterParams).getNodeType();
            }
            // buildQuerySortFieldPo returns null when the field matches no model, so setSortPo can
            // receive null even though a sort was requested.
            queryCondition.setSortPo(buildQuerySortFieldPo(nodeTypeOrServiceType, filterParams.getSort(), commitType));
        }
        queryCondition.setUserInfoParam(filterParams.getUserInfoParam());
        return queryCondition;
    }

    /**
     * Tries three resolutions in order: plain basic columns, then basic intent fields kept in the
     * special index table, then fields located through a json path. It returns null for a null
     * sort item or when no json path matches.
     */
    private QuerySortFieldPo buildQuerySortFieldPo(final String nodeTypeOrSubServiceType, final SortOrGroupByItem sortItem, final CommitType commitType) throws ServiceException {
        if (null == sortItem) {
            return null;
        }

        QuerySortFieldPo sortFieldPo = new QuerySortFieldPo();

        // The member-service flag changes both the field type judgment and how the short name is
        // cut from the full field name.
        ServiceFieldType sortFieldBasicType = ServiceFieldUtil.judgeServiceFieldType(sortItem.getField(), sortItem.isMemberService());
        String shortFieldName = ServiceFieldUtil.extractShortFieldName(sortItem.getField(), sortItem.isMemberService());
        sortFieldPo.setFieldBasicType(sortFieldBasicType.getName());
        sortFieldPo.setField(shortFieldName);

        // A basic field maps straight to a column of the basic table, or the member basic table
        // for member services, chosen per commit type; no json path id is set.
        if (sortFieldBasicType.isBasicFieldType()) {
            sortFieldPo.setFieldType(sortItem.isMemberService() ? ServiceFieldUtil.getMemberBasicTableName(commitType) : ServiceFieldUtil.getBasicTableName(commitType));
            sortFieldPo.setTableField(getTableFieldName(sortFieldBasicType, shortFieldName));
            return sortFieldPo;
        }

        //特殊意图字段
        if (ServiceFieldType.INTENT_FIELD.equals(sortFieldBasicType) && ServiceFieldUtil.judgeIsBasicIntentField(shortFieldName)) {
            // Basic intent fields are sorted on the special index table using the short name as
            // the column, and are flagged as living in that table.
            sortFieldPo.setFieldType(ServiceFieldUtil.getServiceSpecialIndexTable(commitType));
            sortFieldPo.setTableField(shortFieldName);
            sortFieldPo.setServiceFieldInSpecial(true);
            return sortFieldPo;
        }

        // Intent fields are looked up from the root json path by name; any other type is looked up
        // under the given node type, which may be null.
        JsonPathInfo jsonPathInfo = ServiceFieldType.INTENT_FIELD.equals(sortFieldBasicType) ? getRootJsonPath(shortFieldName) : getNodeJsonPath(nodeTypeOrSubServiceType, shortFieldName);

        // An unknown sort field is logged and returns null, so the whole sort is dropped instead
        // of failing the query.
        if (null == jsonPathInfo) {
            LOGGER.warn("Sort field {} does not match any model, will ignore.", sortItem.getField());
            return null;
        }

        String fieldTableName = getFieldTableName(sortFieldBasicType, jsonPathInfo, commitType, true);
        sortFieldPo.setFieldType(fieldTableName);
        // The json path id is stored in the byte form produced by MOPOConverter.toByte, as are the
        // other ids.
        sortFieldPo.setJsonPathId(MOPOConverter.toByte(jsonPathInfo.getJsonPathId()));
        sortFieldPo.setTableField(getTableFieldName(sortFieldBasicType, shortFieldName, jsonPathInfo, true));
        // The field counts as stored in the special table when either its special index or its
        // list-with-sort option is active.
        sortFieldPo.setServiceFieldInSpecial(jsonPathInfo.specialIndexActive() || jsonPathInfo.listWithSortActive());
        return sortFieldPo;
    }

    private void appendAndOrList(final URIFilters uriFilters, final LikeQuerySortPageOnServiceFilterOnIndexPo queryCondition) throws ServiceException {
        if (null == uriFilters) {
            return;
        }
        Map<String, List<LikeQueryFilterItemPo>> andFilterMap = queryCondition.getAndFilterMap();
        Map<String, List<LikeQueryFilterItemPo>> orFilterMap = queryCondition.getOrFilterMap();

        // Rebuilds the commit type from the name stored by the constructor; buildFieldItem needs
        // it to choose tables.
        CommitType commitType = CommitType.fromName(queryCondition.getType());

        if (null != uriFilters.getAndList()) {
            for (URIFilterItem item : uriFilters.getAndList()) {
                LikeQueryFilterItemPo filterItemPo = buildFieldItem(item, commitType);
                String fieldType = filterItemPo.getFieldType();
                // The first item for a table key creates its list; later items with the same key
                // append to it, so each table keeps request order and duplicates are kept.
                if (!andFilterMap.containsKey(fieldType)) {
                    andFilterMap.put(fieldType, Lists.newArrayList());
                }
                andFilterMap.get(fieldType).add(filterItemPo);
            }
        }
        // OR items are grouped the same way, in a separate map, so an AND and an OR item on the
        // same table never share a list.
        if (null != uriFilters.getOrList()) {
            for (URIFilterItem item : uriFilters.getOrList()) {
                LikeQueryFilterItemPo filterItemPo = buildFieldItem(item, commitType);
                String fieldType = filterItemPo.getFieldType();
                if (!orFilterMap.containsKey(fieldType)) {
                    orFilterMap.put(fieldType, Lists.newArrayList());
                }
                orFilterMap.get(fieldType).add(filterItemPo);
            }
        }
    }

}
