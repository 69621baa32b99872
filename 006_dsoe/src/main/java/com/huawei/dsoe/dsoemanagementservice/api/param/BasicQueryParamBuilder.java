/*
 * Gives read-only access to a wrapped BasicQueryParam; it holds the reference, not a copy, so
 * later setter calls on that object show through these getters.
 */
package com.huawei.dsoe.dsoemanagementservice.api.param;

public final class BasicQueryParamBuilder{
    private final BasicQueryParam basicQueryParam;

    public Integer getLimit() {
        // A null wrapped object is allowed: every getter then returns null instead of throwing.
        return basicQueryParam == null? null : basicQueryParam.getLimit();
    }

    public Integer getOffset() {
        return basicQueryParam == null? null : basicQueryParam.getOffset();
    }

    public String getSort() {
        return basicQueryParam == null? null : basicQueryParam.getSort();
    }

    public String getSortType() {
        return basicQueryParam == null? null : basicQueryParam.getSortType();
    }

    public String getFilter() {
        return basicQueryParam == null? null : basicQueryParam.getFilter();
    }

    public BasicQueryParamBuilder(BasicQueryParam basicQueryParam) {
        this.basicQueryParam = basicQueryParam;
    }
}
