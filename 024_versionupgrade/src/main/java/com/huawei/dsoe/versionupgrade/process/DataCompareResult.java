/*
 * Generic holder for the add, update and delete lists produced by comparing old and new data. Each
 * list starts empty and can be replaced through its setter. isHasChange reports whether any list
 * has elements; a list set to null counts as empty.
 */
package com.huawei.dsoe.versionupgrade.process;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 新老数据做比对后的差异结果
 *
 */
public class DataCompareResult<T> {
    private List<T> addList = Lists.newArrayList();
    private List<T> updateList = Lists.newArrayList();
    private List<T> deleteList = Lists.newArrayList();

    public boolean isHasChange() {
        return CollectionUtils.isNotEmpty(addList) || CollectionUtils.isNotEmpty(updateList)
            || CollectionUtils.isNotEmpty(deleteList);
    }

    public List<T> getAddList() {
        return addList;
    }

    public List<T> getUpdateList() {
        return updateList;
    }

    public List<T> getDeleteList() {
        return deleteList;
    }

    public void setAddList(List<T> addList) {
        this.addList = addList;
    }

    public void setUpdateList(List<T> updateList) {
        this.updateList = updateList;
    }

    public void setDeleteList(List<T> deleteList) {
        this.deleteList = deleteList;
    }
}
