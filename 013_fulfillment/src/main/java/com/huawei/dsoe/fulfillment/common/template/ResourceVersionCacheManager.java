/*
 * Caches the resolved version for a package and requested version in the "resVersion" domain of a
 * CommonCacheOperator, which is created on first use.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.dsoe.cbb.cache.CommonCacheOperator;

import org.springframework.stereotype.Component;

/**
 * 资源Version缓存操作类
 */
@Component
public class ResourceVersionCacheManager {
    private static final String DOMAIN_NAME = "resVersion";

    private static final long EXPIRE_TIME_MILLISECONDS = 30 * 1000;

    private CommonCacheOperator<String> cacheOperator;

    /**
     * Synchronized, with the null check inside, so concurrent first callers create only one
     * operator.
     */
    private synchronized void init() {
        if (null == cacheOperator) {
            cacheOperator = new CommonCacheOperator<>(DOMAIN_NAME);
        }
    }

    /**
     * 获取资源版本
     */
    public String getResourceVersion(String name, String yVersion) {
        if (null == cacheOperator) {
            init();
        }
        return cacheOperator.get(constructResVersionKey(name, yVersion), String.class);
    }

    /**
     * 设置资源版本
     */
    public void putResourceVersion(String name, String yVersion, String resVersion) {
        if (null == cacheOperator) {
            init();
        }
        //30秒后失效
        cacheOperator.setNx(constructResVersionKey(name, yVersion), resVersion, EXPIRE_TIME_MILLISECONDS);
    }

    /**
     * 构造Key
     */
    private String constructResVersionKey(String name, String yVersion) {
        // The key is the name and version joined by "_", so "net" and "V2" give "net_V2".
        return name + "_" + yVersion;
    }
}
