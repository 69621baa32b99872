/*
 * Query criteria of service type, version, limit and offset, built through setters that each
 * return this so one expression can fill several fields.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.po;

import java.io.Serializable;

public class QueryParamPo implements Serializable {
    private static final long serialVersionUID = 8865356430222160385L;

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 版本
     */
    private String version;

    /**
     * 限制条数
     */
    private int limit;

    /**
     * 偏移量
     */
    private int offset;

    public String getServiceType() {
        return serviceType;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Unset, limit and offset read 0, since both are primitive ints.
     */
    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Chaining example: new QueryParamPo().setServiceType(t).setLimit(20).setOffset(40) yields one
     * object with limit 20, offset 40 and version still null.
     */
    public QueryParamPo setServiceType(String serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public QueryParamPo setVersion(String version) {
        this.version = version;
        return this;
    }

    public QueryParamPo setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryParamPo setOffset(int offset) {
        this.offset = offset;
        return this;
    }
}
