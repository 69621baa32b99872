/*
 * Static holder for one shared JSON path read configuration, for reads where a missing path target
 * should give null; it cannot be instantiated.
 */
package com.huawei.dsoe.function.common;

import com.huawei.baize.resource.jpath.JPathConfig;
import com.huawei.baize.resource.jpath.JPathOption;

public final class JsonPathUtil {
    /**
     * 当路径最终指向数据不存在时，返回null而不是error
     */
    public static final JPathConfig NOT_EXIST_AS_NULL = JPathConfig.builder()
               .jPathOptions(JPathOption.DEFAULT_PATH_LEAF_TO_NULL).build();

    private JsonPathUtil(){
        // Utility Class should hide constructor
    }
}
