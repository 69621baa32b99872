/*
 * Holds the database name passed to the inventory DB cache at initialization.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.util;

public final class DBConstant {
    public static final String DB_NAME = "dsoemanagementdb";

    private DBConstant() {
    }
}
