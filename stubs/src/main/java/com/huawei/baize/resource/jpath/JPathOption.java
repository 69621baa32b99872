/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the options of a JSON path evaluation, each the json-path library's option of the same name.
 */
package com.huawei.baize.resource.jpath;

import com.jayway.jsonpath.Option;

public enum JPathOption {
    /**
     * A path whose last property is missing yields null instead of no result / an error.
     */
    DEFAULT_PATH_LEAF_TO_NULL(Option.DEFAULT_PATH_LEAF_TO_NULL),

    /**
     * Errors met while evaluating a path are not thrown: a read yields null (an empty list for a
     * path that can match many), a write leaves the data as it is.
     */
    SUPPRESS_EXCEPTIONS(Option.SUPPRESS_EXCEPTIONS);

    private final Option option;

    JPathOption(Option option) {
        this.option = option;
    }

    Option toOption() {
        return option;
    }
}
