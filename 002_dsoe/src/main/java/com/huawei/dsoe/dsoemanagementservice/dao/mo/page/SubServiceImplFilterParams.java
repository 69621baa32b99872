/*
 * Adds a nodeType to FilterParams. The four-argument constructor hands the filters, user info and
 * basic paging values to the parent, then stores nodeType.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import java.util.Objects;

public class SubServiceImplFilterParams extends FilterParams {

    private String nodeType;

    public SubServiceImplFilterParams() {
    }

    public SubServiceImplFilterParams(String nodeType, URIFilters filters, UserInfoParam userInfoParam,
            BasicFilterParam basicFilterParam) {
        super(filters, userInfoParam, basicFilterParam);
        this.nodeType = nodeType;
    }

    /**
     * Equal only to another SubServiceImplFilterParams whose six inherited values and nodeType all
     * match. hashCode mixes the parent hash with nodeType so the two methods stay consistent.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SubServiceImplFilterParams)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        final SubServiceImplFilterParams that = (SubServiceImplFilterParams)obj;
        return Objects.equals(nodeType, that.nodeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), nodeType);
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }
}
