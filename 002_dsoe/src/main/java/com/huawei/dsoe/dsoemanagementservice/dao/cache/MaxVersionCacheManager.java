/*
 * Reads and writes the highest version string per service type and requested version in a shared
 * cache domain. Both public calls ignore blank service types and catch every cache exception, log
 * it, and carry on. A failed read therefore returns null and a failed write does nothing, so
 * callers must fall back to their own source.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.cache;

import com.huawei.dsoe.cbb.cache.CommonCacheOperator;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaxVersionCacheManager {
    private static final Logger LOGGER = LoggerFactory.getLogger (MaxVersionCacheManager.class);
    private static final String DOMAIN_NAME = "maxServiceTypeVersion";
    /**
     * 30 * 1000L = 30 000 ms, passed to setNx with each stored value.
     */
    private static final long EXPIRE_TIME_MILLISECONDS = 30 * 1000L;
    private final CommonCacheOperator<String> maxVersionCacheOperator = new CommonCacheOperator<> (DOMAIN_NAME);

    public String getMaxVersion(String serviceType, String serviceTypeVersion) {
        if (StringUtils.isBlank (serviceType)) {
            return null;
        }
        // Example: service type "svc" with version "1.0" gives key "svc_1.0"; a null version gives
        // "svc_null", because string concatenation prints null as "null".
        String key = getKey (serviceType, serviceTypeVersion);
        try {
            return maxVersionCacheOperator.get (key, String.class);
        } catch (Exception e) {
            LOGGER.error ("get max version redis fail",e);
            return null;
        }
    }

    private String getKey(String serviceType, String serviceTypeVersion) {
        return serviceType+"_"+serviceTypeVersion;
    }

    public void addMaxVersion(String serviceType, String serviceTypeVersion,String maxVersion) {
        if (StringUtils.isBlank (serviceType)) {
            return ;
        }
        String key = getKey (serviceType, serviceTypeVersion);
        try {
             maxVersionCacheOperator.setNx (key, maxVersion, EXPIRE_TIME_MILLISECONDS);
        } catch (Exception e) {
            LOGGER.error ("add max version to redis fail",e);
        }
    }
}
