package com.huawei.dsoe.fulfillment.common.constant;

/**
 * These are compile-time constants inlined into callers, so changing a value needs those callers
 * recompiled.
 */
public interface GlobalConstant {

    /** Default timeout in milliseconds. */
    int DEFAULT_TIME_OUT = 30000;

    /** Dry run. */
    String DRY_RUN_NAME = "Dry-Run";

    /** Number two. */
    int NUM_TWO = 2;

    /** Number sixteen. */
    int NUM_SIXTEEN = 16;

    String PATCH_OPERA = "patchOperation";

    String OPERA_DELETE = "op-delete";

    char SLASH = '/';
}
