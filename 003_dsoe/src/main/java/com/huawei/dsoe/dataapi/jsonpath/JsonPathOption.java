/*
 * Keeps one JPathConfig with only the SUPPRESS_EXCEPTIONS option set, built once when the class
 * loads and shared by all callers.
 */
package com.huawei.dsoe.dataapi.jsonpath;

import com.huawei.baize.resource.jpath.JPathConfig;
import com.huawei.baize.resource.jpath.JPathOption;

public final class JsonPathOption {
    public static final JPathConfig CONFIG_INGORE_EXCEPTION;

    private JsonPathOption() {
    }

    static {
        CONFIG_INGORE_EXCEPTION = JPathConfig.builder().jPathOptions(new JPathOption[]{JPathOption.SUPPRESS_EXCEPTIONS}).build();
    }
}
