package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

/**
 * Paging and sorting of a simple list query, handed to the mapper as "filter". The values are
 * kept as given; any of them may be null.
 */
public class SimpleFilterParamsPo implements Serializable {
    private static final long serialVersionUID = 2911356047813306915L;

    // 每页个数
    private Integer limit;

    // 偏移量
    private Integer offset;

    // 排序字段
    private String sort;

    // 正序或者逆序
    private String sortType;

    public SimpleFilterParamsPo(Integer limit, Integer offset, String sort, String sortType) {
        this.limit = limit;
        this.offset = offset;
        this.sort = sort;
        this.sortType = sortType;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public String getSort() {
        return sort;
    }

    public String getSortType() {
        return sortType;
    }
}
