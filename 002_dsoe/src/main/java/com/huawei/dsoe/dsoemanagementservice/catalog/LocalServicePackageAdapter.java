/*
 * Reads service packages from the local app-root catalog/service folder and answers version
 * questions about them. One synchronized load, guarded by a static flag, parses each subfolder's
 * service.desc JSON. It fills two static collections: a map from service type to version, and a
 * list of package names built by ServiceTypeParser. Each public method triggers the load first and
 * then reads those collections. getMaxVersion and upgradeZVersion parse the package names back
 * apart and rank the versions with LastVersionComparator.
 */
package com.huawei.dsoe.dsoemanagementservice.catalog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypePart;
import com.huawei.dsoe.upgrade.LastVersionComparator;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地包适配层
 *
 */
public final class LocalServicePackageAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalServicePackageAdapter.class);

    private static final String NAME = "name";

    private static final String VERSION = "version";

    private static final String SERVICE_DESC = "service.desc";

    /**
     * Holds one version per service type. When several packages share a name, the one scanned last
     * overwrites the earlier entries.
     */
    private static final Map<String, String> CURR_VERSION_MAP = Maps.newConcurrentMap();

    /**
     * Keeps every loaded package name, including several versions of one service type, so the
     * version searches can compare them all.
     */
    private static final List<String> CURR_SERVICE_LIST = new ArrayList<String>();

    /**
     * Set when loading completes or when the folder does not exist. It is read through isLoaded
     * inside the synchronized loader.
     */
    private static boolean loaded = false;

    private LocalServicePackageAdapter() {

    }

    /**
     * getCurrVersionByServiceType
     * @param serviceType serviceType
     * @return currVersion
     */
    public static String getCurrVersionByServiceType(String serviceType) {
        loadCustomServiceTemplate();
        return CURR_VERSION_MAP.get(serviceType);
    }

    /**
     * getAllVersionMap
     * @return allVersionMap
     */
    public static Map<String, String> getAllVersionMap() {
        loadCustomServiceTemplate();
        // Returns the live static map, so any change a caller makes shows up in every later
        // lookup.
        return CURR_VERSION_MAP;
    }

    /**
     * 此方法会加载app_root/catalog/service目录下的所有包，所以避免重复调用。
     */
    private static synchronized void loadCustomServiceTemplate() {
        if (isLoaded()) {
            LOGGER.info("Template already loaded, no need to load again.");
            return;
        }
        File customFolder = new File(getCustomCatalogPath());
        // A missing folder marks loading as done, so later calls skip the file-system check.
        if (!customFolder.exists()) {
            loaded = true;
            return;
        }

        File[] fileList = customFolder.listFiles();
        // This branch returns without setting loaded, so an empty or unlistable folder is listed
        // again on the next call.
        if (null == fileList || fileList.length == 0) {
            LOGGER.warn("service package is empty, no need to parse");
            return;
        }

        for (File curTemplateFile : fileList) {
            Map<String, Object> serviceDesc = Maps.newHashMap();
            try {
                // Each entry is treated as a package folder whose service.desc file is read as
                // UTF-8 JSON. On an IOException the map stays empty and the entry is skipped
                // below.
                serviceDesc = (Map<String, Object>)JsonUtil.fromJson(
                        FileUtils.readFileToString(new File(curTemplateFile, SERVICE_DESC), "UTF-8"),
                        new TypeReference<Map<String, Object>>() {
                            // 自定义类
                        });
            } catch (IOException e) {
                LOGGER.warn("Parse {} service desc file occurs exception.", curTemplateFile.getName());
            }
            if (MapUtils.isEmpty(serviceDesc)) {
                continue;
            }
            // Both name and version must be present, and their values are cast to String.
            if (!serviceDesc.containsKey(NAME) || !serviceDesc.containsKey(VERSION)) {
                continue;
            }
            String serviceType = (String)serviceDesc.get(NAME);
            String serviceTypeVersion = (String)serviceDesc.get(VERSION);

            CURR_VERSION_MAP.put(serviceType, serviceTypeVersion);
            CURR_SERVICE_LIST.add(ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion));
        }
        loaded = true;
    }

    /**
     * 获取ServiceType的最新版本
     * @param serviceType serviceType
     * @return ServiceType的最新版本
     */
    public static String getMaxVersion(String serviceType) {
        loadCustomServiceTemplate();
        String latestVer = null;
        LastVersionComparator versionComparor = new LastVersionComparator(null);
        // latestVer takes each version for which updateLastVersion returns true. It stays null
        // when no package of this service type is loaded.
        for (String service : CURR_SERVICE_LIST) {
            Map<ServiceTypePart, String> packageAndVersionMap = ServiceTypeParser.parsePackageName(service);

            String tmpServiceType = packageAndVersionMap.get(ServiceTypePart.SERVICE_TYPE);
            String tmpServiceTypeVersion = packageAndVersionMap.get(ServiceTypePart.SERVICE_TYPE_VERSION);
            if (serviceType.equals(tmpServiceType)) {
                if (versionComparor.updateLastVersion(tmpServiceTypeVersion)) {
                    latestVer = tmpServiceTypeVersion;
                }
            }
        }

        return latestVer;
    }

    /**
     * 返回同版本 最大的（x.y）z版本号
     *
     * @param serviceType serviceType
     * @param serviceTypeVersion serviceTypeVersion
     * @return 同版本 最大的（x.y）z版本号
     */
    public static String upgradeZVersion(String serviceType, String serviceTypeVersion) {
        loadCustomServiceTemplate();
        String latestVer = null;
        // The comparator is seeded with the current version. When it finds no candidate, the
        // overall max version is returned instead, which may differ in X or Y.
        LastVersionComparator versionComparor = new LastVersionComparator(serviceTypeVersion);
        for (String service : CURR_SERVICE_LIST) {
            Map<ServiceTypePart, String> packageAndVersionMap = ServiceTypeParser.parsePackageName(service);

            String tmpServiceType = packageAndVersionMap.get(ServiceTypePart.SERVICE_TYPE);
            String tmpServiceTypeVersion = packageAndVersionMap.get(ServiceTypePart.SERVICE_TYPE_VERSION);
            if (serviceType.equals(tmpServiceType)) {
                versionComparor.onlyUpgradeZVer(tmpServiceTypeVersion);
            }
        }

        // With no candidate, the fallback to getMaxVersion can also return null when no package of
        // this service type exists.
        latestVer = (versionComparor.getBestVersion() == null) ? getMaxVersion(serviceType) : versionComparor.getBestVersion();
        return latestVer;
    }

    private static boolean isLoaded() {
        return loaded;
    }

    private static String getCustomCatalogPath() {
        // For example, an app root of /opt/app gives /opt/app/catalog/service.
        return DefaultEnvUtil.getAppRoot() + "/catalog/service";
    }
}
