/*
 * Keeps each request's extend-context map as JSON in a shared cache keyed by request ID, with a
 * 24-hour expiry, and reads it back as a map. Writers call cacheExtendContext, whose parameter
 * overload pulls the request ID from the request info. getExtendContext returns an empty map for
 * an empty ID, a missing entry or unparsable JSON, so callers never get null.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.cache;

import com.huawei.dsoe.cbb.cache.CommonCacheOperator;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.extend.DsoeExtendContext;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存辅助类
 *
 */
public final class DsoeContextCacheHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DsoeContextCacheHelper.class);

    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 milliseconds, which fits in an int before it is widened to
     * long.
     */
    private static final long EXPIRE_TIME_MILLISECONDS = 24 * 60 * 60 * 1000;

    private static final CommonCacheOperator<String> CACHE = new CommonCacheOperator<>("DsoeExtendContext");

    private DsoeContextCacheHelper() {

    }

    /**
     * 缓存ExtendContext信息
     */
    public static void cacheExtendContext(IActionParameter actionParameter) {
        if (actionParameter != null && actionParameter.getDsoeContext() != null) {
            // Optional.of is used only after the parameter was checked to be non-null; a missing
            // request info or ID yields null, which the other overload rejects with a warning.
            String requestID = Optional.of(actionParameter)
                    .map(IActionParameter::getRequestInfo)
                    .map(RequestInfo::getId)
                    .orElse(null);
            cacheExtendContext(requestID, actionParameter.getDsoeContext());
        }
    }

    /**
     * 缓存ExtendContext信息
     */
    public static void cacheExtendContext(String requestID, DsoeExtendContext dsoeContext) {
        if (StringUtils.isEmpty(requestID)) {
            LOGGER.warn("Cache DsoeExtendContext failed because requestID is empty.");
            return;
        }

        // Nothing is cached when the context is null, its map is empty, or the JSON comes out
        // empty.
        Optional<String> dsoeContextOptional = Optional.ofNullable(dsoeContext)
                .map(DsoeExtendContext::getExtendContext)
                .filter(MapUtils::isNotEmpty)
                .map(JsonUtil::toJsonWithNull)
                .filter(StringUtils::isNotEmpty);

        if (dsoeContextOptional.isPresent()) {
            boolean isOk = CACHE.setNx(requestID, dsoeContextOptional.get(), EXPIRE_TIME_MILLISECONDS);
            LOGGER.warn("Cache DsoeExtendContext {}, requestID:{}.", isOk, requestID);
            // When setNx reports false, the same value is written again with setXx, and each
            // outcome is logged.
            if (!isOk) {
                boolean isSucceed = CACHE.setXx(requestID, dsoeContextOptional.get(), EXPIRE_TIME_MILLISECONDS);
                LOGGER.warn("Cache DsoeExtendContext {}, requestID:{}.", isSucceed, requestID);
            }
        } else {
            LOGGER.info("DsoeExtendContext in request:{} is empty, not need cache.", requestID);
        }
    }

    /**
     * 获取缓存中的ExtendContext信息
     */
    public static Map<String, Object> getExtendContext(String requestID) {
        if (StringUtils.isEmpty(requestID)) {
            LOGGER.warn("Get cache DsoeExtendContext failed because requestID is empty.");
            return Collections.emptyMap();
        }

        String dsoeContextJson = CACHE.get(requestID, String.class);
        if (StringUtils.isEmpty(dsoeContextJson)) {
            return Collections.emptyMap();
        } else {
            try {
                // A parse failure is logged and falls through to the empty map below.
                return JsonUtil.mapFromString(dsoeContextJson);
            } catch (IOException e) {
                LOGGER.error("Get DsoeExtendContext in cache by requestID:{} is not invalid!", requestID);
            }
        }

        return Collections.emptyMap();
    }

}
