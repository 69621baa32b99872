/*
 * Resolves the newest catalog version that upgrades a given version of a resource package, and
 * makes sure that package version is loaded. The shared ResourceVersionCacheManager is checked
 * first. On a miss, the catalog's versions go to UpgradeVersionDecider, the chosen package is
 * loaded by its id, and the choice is cached.
 */
package com.huawei.dsoe.fulfillment.common.template;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.util.SpringContextUtil;
import com.huawei.dsoe.fulfillment.respkg.loader.CatalogUtil;
import com.huawei.dsoe.fulfillment.respkg.loader.ResourcePkgLoader;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.upgrade.UpgradeVersionDecider;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * resource util.
 *
 */
public final class ResourceVersionUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceVersionUtil.class);

    private ResourceVersionUtil() {
    }

    public static String getMaxVersionAndLoadResource(final String pkgName,
        final String curVersion) throws ServiceException {
        // "V1" is returned as it is, with no cache or catalog lookup.
        if ("V1".equals(curVersion)) {
            return curVersion;
        }
        ResourceVersionCacheManager versionCacheMgr = SpringContextUtil
            .getBean(ResourceVersionCacheManager.class);

        String resVersion = versionCacheMgr.getResourceVersion(pkgName, curVersion);

        if (StringUtils.isNotEmpty(resVersion)) {
            return resVersion;
        }

        // cache里拿不到，再从catalog里读取
        Map<String, String> versionMap = CatalogUtil.getAllVersions(pkgName);
        // versionMap maps each version to a package id, and the decider picks the highest version
        // among its keys for curVersion.
        String maxYVersion = UpgradeVersionDecider
            .getMaxVersionByXVersion(curVersion, versionMap.keySet());

        // With no candidate the caller keeps the version it asked for, and nothing is loaded or
        // cached.
        if (StringUtils.isEmpty(maxYVersion)) {
            LOGGER.warn("getMaxVersion of resource failed, resType = {}, yVersion = {}", pkgName,
                curVersion);
            return curVersion;
        }

        LOGGER.warn("Get resource type {} version {} from catalog.", pkgName, maxYVersion);
        String pkgId = versionMap.get(maxYVersion);
        ResourcePkgLoader.loadResourcePkg(NameAndVerUtil.joinNameAndVersion(pkgName, maxYVersion),
            pkgId);

        // The version is cached only after the package is loaded, so a cache hit never skips a
        // load that threw or is still running.
        versionCacheMgr.putResourceVersion(pkgName, curVersion, maxYVersion);

        return maxYVersion;
    }
}
