/*
 * Enumerates three cache operations, each holding a fixed method string that getMethod returns
 * unchanged.
 */
package com.huawei.dsoe.cbb.cache;

/**
 * 标识缓存操作函数
 */
public enum CacheOperateMethod {
    GET("GET"),
    CREATE("create"),
    DELETE("delete");
    private final String method;
    CacheOperateMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
