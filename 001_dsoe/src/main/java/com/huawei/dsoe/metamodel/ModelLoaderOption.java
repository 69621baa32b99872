/*
 * Holds one loader option constant, IGNORE_ERROR_IN_SCRIPT.
 */
package com.huawei.dsoe.metamodel;

public enum ModelLoaderOption {
    IGNORE_ERROR_IN_SCRIPT
}
