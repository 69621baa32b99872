package com.huawei.dsoe.groovy;

/**
 * Kinds of script source; GROOVY and JAVA are the only constants.
 */
public enum  ScriptType {
    /**
     * groovy 脚本
     */
    GROOVY,
    /**
     * java 脚本
     */
    JAVA
}
