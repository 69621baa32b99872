package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * One page of a filtered, sorted query: the rows of the page and the total number of rows that
 * match the filter. The data list starts empty, so callers may add rows through getData().
 *
 * @param <T> row type
 */
public class BatchQueryResult<T> {
    private List<T> data = Lists.newArrayList();

    private Long totalNum = 0L;

    public BatchQueryResult() {
    }

    public BatchQueryResult(List<T> data, long totalNum) {
        this.data = data;
        this.totalNum = totalNum;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public Long getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Long totalNum) {
        this.totalNum = totalNum;
    }
}
