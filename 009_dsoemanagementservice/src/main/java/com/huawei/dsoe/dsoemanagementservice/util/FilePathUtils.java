package com.huawei.dsoe.dsoemanagementservice.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;

/**
 * Folders of the deployed application.
 */
public final class FilePathUtils {
    private FilePathUtils() {
    }

    /**
     * The folder that holds the deployed resource files (the web application's classes folder under
     * the app root, where the spring bean files also lie).
     */
    public static String getResourcesDir() {
        return DefaultEnvUtil.getAppRoot() + File.separator + "webapps" + File.separator + "ROOT" + File.separator
            + "WEB-INF" + File.separator + "classes";
    }
}
