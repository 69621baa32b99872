/*
 * Base holder for sort and paging settings shared by query filter objects: a type, a sort type, an
 * offset, a limit, a sort field and user info. The fields are protected, so subclasses can assign
 * them directly, for example when copying them from another filter.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;

import java.io.Serializable;

/**
 * 对查询后的数据进行排序和分页
 */
public class SortPageFilterPo implements Serializable {

    private static final long serialVersionUID = 4080494551930600143L;

    public void setType(String type) {
        this.type = type;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSortPo(QuerySortFieldPo sortPo) {
        this.sortPo = sortPo;
    }

    public void setUserInfoParam(UserInfoParam userInfoParam) {
        this.userInfoParam = userInfoParam;
    }

    protected String type;

    protected String sortType;

    /**
     * Offset starts at 0 and limit at 10, so an instance with no paging calls reports the first
     * ten entries. Neither setter checks its argument, so negative values are stored as given.
     */
    protected int offset;

    protected int limit = 10;

    protected QuerySortFieldPo sortPo;

    protected UserInfoParam userInfoParam;

    public String getType() {
        return type;
    }

    public String getSortType() {
        return sortType;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public QuerySortFieldPo getSortPo() {
        return sortPo;
    }

    public UserInfoParam getUserInfoParam(){
        return userInfoParam;
    }
}
