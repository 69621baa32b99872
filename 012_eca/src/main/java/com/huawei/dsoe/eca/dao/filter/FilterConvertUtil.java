/*
 * Turns a caller's FilterParams into a new FilterParams for the data layer and only reads the
 * input. convert copies paging and sort values, normalizes the sort model and direction, then runs
 * each filter item through parseFilterItem. That method looks the field up by reflection on Event
 * or ClosedLoopRecordInfo and, through ModelConvertUtil, renames it for ClosedLoopEventPo or
 * ClosedLoopRecordPo. Event fields that Event lacks go to the index list instead. The same lookup
 * decides whether a group-by item targets the event table or the event index table.
 */
package com.huawei.dsoe.eca.dao.filter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.FilterItemOp;
import com.huawei.dsoe.eca.dao.model.ClosedLoopEventPo;
import com.huawei.dsoe.eca.dao.model.ClosedLoopRecordPo;
import com.huawei.dsoe.eca.dao.utils.ModelConvertUtil;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.Event;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.reflect.ClassFieldManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将过滤条件转化为po所需的过滤条件
 *
 */
public final class FilterConvertUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FilterConvertUtil.class);

    private FilterConvertUtil() {}

    /**
     * 过滤条件转化
     * 
     * @param filter 需要过滤条件筛选的数据
     * @return 过滤条件po
     * @throws ServiceException 异常
     */
    public static FilterParams convert(FilterParams filter) throws ServiceException {
        // A null input yields plain defaults: limit 100, offset 0, ascending, queryAll true, no
        // filters.
        if (Objects.isNull(filter)) {
            return new FilterParams();
        }

        FilterParams filterPo = new FilterParams(filter.getLimit(), filter.getOffset(), filter.getSortField(),
                filter.getSortModel(), filter.getSortType());

        // A null queryAll counts as true, so only an explicit false turns paging on.
        filterPo.setQueryAll(Objects.isNull(filter.getQueryAll()) || filter.getQueryAll());

        // Sorting is parsed before the filters; parseSortParams depends only on the input, so this
        // order does not change the result.
        parseSortParams(filter, filterPo);

        // A null or empty filter list adds nothing; items that fail checks are skipped rather than
        // aborting the whole conversion.
        if (CollectionUtils.isNotEmpty(filter.getFilters())) {
            for (FilterItem filterItem : filter.getFilters()) {
                parseFilterItem(filterItem, filterPo);
            }
        }

        parseEventGroupByItem(filter, filterPo);

        return filterPo;
    }

    /**
     * 解析排序条件
     * 
     * @param filter 排序条件
     * @param filterPo 过滤条件
     */
    private static void parseSortParams(FilterParams filter, FilterParams filterPo) {
        String model = filter.getSortModel();
        // Any value other than "event" in any case, including null, becomes "record"; for example
        // "EVENT" gives "event" and "foo" gives "record".
        filterPo.setSortModel("event".equalsIgnoreCase(model) ? "event" : "record");

        String type = filter.getSortType();
        // Only "desc" in any case gives descending; null or anything else gives "asc".
        filterPo.setSortType("desc".equalsIgnoreCase(type) ? "desc" : "asc");

        String sortField = filter.getSortField();
        // sortFieldType stays null when no sort field is given.
        if (StringUtils.isNotEmpty(sortField)) {
            boolean isEvent = "event".equalsIgnoreCase(model);
            Field srcField = getSrcField(isEvent, sortField);
            // An event sort field that Event lacks is treated as an index value. Record fields are
            // always marked "basic", even when ClosedLoopRecordInfo lacks them.
            if (isEvent && srcField == null) {
                filterPo.setSortFieldType("index");
            } else {
                filterPo.setSortFieldType("basic");
            }
        }
    }

    /**
     * 解析分组条件
     *
     * @param filter 过滤条件
     * @param filterPo 过滤条件
     */
    private static void parseEventGroupByItem(FilterParams filter, FilterParams filterPo) {
        // The Optional chain returns null when there is no group-by item or it has no name.
        String nameFiled = Optional.ofNullable(filter).map(FilterParams::getGroupByItem).map(GroupByItem::getNameFiled)
                .orElse(null);
        if (StringUtils.isEmpty(nameFiled)) {
            return;
        }

        Field srcField = getSrcField(true, nameFiled);
        // For example, a name absent from Event groups on the VALUE column of the index table,
        // while a member of Event groups on the event table column of the same name.
        if (srcField == null) {
            filterPo.setGroupByItem(new GroupByItem(nameFiled, "TBL_CLOSEDLOOP_EVENT_INDEX", "VALUE"));
        } else {
            filterPo.setGroupByItem(new GroupByItem(nameFiled, "TBL_CLOSEDLOOP_EVENT", nameFiled));
        }
    }

    /**
     * 转换过滤语
     * 
     * @param filterItem 语句
     * @param filterPo 转换的po
     * @throws ServiceException 异常
     */
    private static void parseFilterItem(FilterItem filterItem, FilterParams filterPo) throws ServiceException {
        // A null item is skipped. An "in" item whose value is not a List makes isInOprValueList
        // throw, so the whole conversion fails instead of dropping it.
        if (Objects.isNull(filterItem) || !isInOprValueList(filterItem)) {
            LOGGER.error("FilterConvertUtil:convertFilterItem filterItem is null!");
            return;
        }

        // An operator that resolves to no enum constant drops the item.
        FilterItemOp itemOp = getFilterOp(filterItem);
        if (Objects.isNull(itemOp)) {
            return;
        }

        boolean isEvent = "event".equalsIgnoreCase(filterItem.getFieldModel());
        // 查询对象是否有此成员变量
        Field srcField = getSrcField(isEvent, filterItem.getField());
        // An unknown event field goes unchanged into indexes, keeping its original name and
        // operator. An unknown record field is dropped with a warning.
        if (srcField == null) {
            if (isEvent) {
                filterPo.getIndexes().add(filterItem);
            } else {
                LOGGER.warn("Filed {} is not found in src model ClosedLoopRecordInfo.", filterItem.getField());
            }
            return;
        }

        Class<?> dstType = isEvent ? ClosedLoopEventPo.class : ClosedLoopRecordPo.class;
        // The pair holds the destination field name and the converted value. A null pair means the
        // data model has no matching field.
        Pair<String, Object> dstField = ModelConvertUtil.convertField(srcField, filterItem.getFieldValue(), dstType);
        if (Objects.isNull(dstField)) {
            LOGGER.warn("Filed {} is not found in dst model {}.", filterItem.getField(), dstType.getSimpleName());
            return;
        }

        // The op of the rebuilt item is the resolved enum's name, not the caller's raw string.
        FilterItem newFilterItem = new FilterItem(dstField.getKey(), dstField.getValue(), filterItem.getFieldModel(),
                itemOp.getName());
        filterPo.getFilters().add(newFilterItem);
    }

    /**
     * Returns null for an empty name or a field the source type lacks; callers treat null as not a
     * member.
     */
    private static Field getSrcField(boolean isEvent, String filedName) {
        if (StringUtils.isEmpty(filedName)) {
            return null;
        }

        Class<?> srcType = isEvent ? Event.class : ClosedLoopRecordInfo.class;
        return ClassFieldManager.getInstance().getFiled(srcType, filedName);
    }

    /**
     * 当查询条件为in时，查询值类型要为list
     * 
     * @param filterItem 过滤条件，如id(=、>或者in)32或者id(=)32
     * @return 符合要求与否
     * @throws ServiceException 异常
     */
    private static boolean isInOprValueList(FilterItem filterItem) throws ServiceException {
        // Only "in", compared case-insensitively, needs a List value; other operators pass
        // unchecked.
        if (FilterItemOp.IN.getName().equalsIgnoreCase(filterItem.getOp())) {
            if (filterItem.getFieldValue() instanceof List) {
                return true;
            }
            LOGGER.error("FilterItem:{} op is 'in', but value is not list!", JsonUtil.toJson(filterItem));
            throw new BadReqException("closedloop.eca.inner_param_invalid.error",
                    new String[] {filterItem.getField(), "not list"});
        }
        return true;
    }

    /**
     * 获取过滤条件枚举
     * 
     * @param filterItem 过滤条件，如id(=、>或者in)32或者id(=)32
     * @return 过滤条件枚举
     * @throws ServiceException 异常
     */
    private static FilterItemOp getFilterOp(FilterItem filterItem) throws ServiceException {
        return FilterItemOp.fromName(filterItem.getOp());
    }

}
