/*
 * Constants for a path separator and the auto-mode configuration and rule names.
 */
package com.huawei.dsoe.eca;

public interface Eca {
    String PATH_SEPARATOR = "/";
    String DSOE_AUTO_MODE_CONFIG_DOMAIN = "DSOE";
    String DSOE_AUTO_MODE_CONFIG_NAME = "EcaAutoMode";
    String RULE_AUTO_MODE = "AutoMode";
}
