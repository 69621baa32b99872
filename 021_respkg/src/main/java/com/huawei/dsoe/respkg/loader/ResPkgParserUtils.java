/*
 * Shared helper that lets each parser flag map keys outside its allowed set.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Collection;
import java.util.Map;

/**
 * 资源包解析过程中的通用实用方法
 */
public final class ResPkgParserUtils {
    private ResPkgParserUtils() {
    }

    /**
     * Each key missing from validateSections is reported once under its own name. Example: allowed
     * {body} and map {body, bdy} give one "unknown keyword." error at bdy. An empty map reports
     * nothing.
     */
    public static void checkInvalidateSections(JsonPathErrorCollector context, Collection<String> validateSections, Map<?, ?> rawMap) {
        for (Object key : rawMap.keySet()) {
            if (!validateSections.contains(key)) {
                context.reportError((String) key, "unknown keyword.");
            }
        }
    }
}
