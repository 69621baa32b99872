/*
 * Plain mutable bean holding the inputs of a statistics request: a filter string, a group-by
 * string and the user info. It can be filled through the no-argument constructor and setters or
 * all at once through the three-argument constructor. No field is validated or defaulted, so any
 * of them may be null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.cache;

import com.huawei.dsoe.dsoemanagementservice.dao.mo.page.UserInfoParam;

public class StatisticsParamEntity {

    private String filter;

    private String groupBy;

    private UserInfoParam userInfoParam;

    public StatisticsParamEntity() {

    }
    public StatisticsParamEntity(String filter, String groupBy,UserInfoParam userInfoParam) {
        this.filter = filter;
        this.groupBy = groupBy;
        this.userInfoParam = userInfoParam;
    }

    public String getFilter() {
        return filter;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public UserInfoParam getUserInfoParam() {
        return userInfoParam;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setUserInfoParam(UserInfoParam userInfoParam) {
        this.userInfoParam = userInfoParam;
    }
}
