/*
 * Extends the shared sort-and-page request with two maps of filter-item lists, andFilterMap and
 * orFilterMap, plus a table type. The maps are created empty for each instance and have no
 * setters, so callers add entries through the maps the getters return.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * 标签索引的排序分页查询请求po
 *
 */
public class LikeQuerySortPageOnServiceFilterOnIndexPo extends SortPageFilterPo {
    private static final long serialVersionUID = 7757950022332147326L;

    Map<String, List<LikeQueryFilterItemPo>> andFilterMap = Maps.newHashMap();

    Map<String, List<LikeQueryFilterItemPo>> orFilterMap = Maps.newHashMap();

    // 表类型
    private String tableType;

    public LikeQuerySortPageOnServiceFilterOnIndexPo() {

    }

    /**
     * The fields written here are inherited from SortPageFilterPo. sortType and type are assigned
     * even when the argument is null.
     */
    public LikeQuerySortPageOnServiceFilterOnIndexPo(String sortType, Integer offset, Integer limit, String type) {
        this.sortType = sortType;

        // offset为null时保留默认值
        if (null != offset) {
            this.offset = offset;
        }

        // limit为null时保留默认值
        if (null != limit) {
            this.limit = limit;
        }

        this.type = type;

    }

    public Map<String, List<LikeQueryFilterItemPo>> getAndFilterMap() {
        return this.andFilterMap;
    }

    public Map<String, List<LikeQueryFilterItemPo>> getOrFilterMap() {
        return this.orFilterMap;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

}
