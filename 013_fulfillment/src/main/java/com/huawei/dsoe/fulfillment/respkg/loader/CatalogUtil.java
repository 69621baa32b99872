/*
 * Gives static access to the resource packages stored under the application's catalog/resource
 * directory, all through one shared file loader created when the class loads. Packages are
 * identified by name-and-version keys, each mapped to a deploy defined id, and getAllVersions
 * derives the versions of one name from that full map.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.respkg.loader.LocalResourceFileLoaderUnite;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 向Catalog访问资源包的接口
 *
 */
public final class CatalogUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CatalogUtil.class);

    /**
     * Created during class initialization, so the base directory is fixed from the app root at
     * that moment.
     */
    private static final LocalResourceFileLoaderUnite FILE_LOADER_UNITE = new LocalResourceFileLoaderUnite(getBaseDir());

    private CatalogUtil() {
    }

    /**
     * 获取全部资源包 map 的 key = name_version 唯一确认一个资源包， value = deploy defined id
     * @return key = name_version value = deploy defined id
     */
    public static Map<String, String> getAllResPackages() {
        return FILE_LOADER_UNITE.getAllPackages();
    }

    /**
     * 获得每个名字资源包的所有版本
     *
     * @param pkgName 资源包名
     * @return 版本加对应 defId map
     */
    public static Map<String, String> getAllVersions(String pkgName) {
        // No packages at all gives an immutable empty map. Otherwise every key is scanned and
        // those whose name part equals pkgName are kept, each version mapped to its defId.
        Map<String, String> allResPackages = getAllResPackages();

        if (MapUtils.isEmpty(allResPackages)) {
            return Collections.emptyMap();
        }

        Map<String, String> versionMap = new HashMap<>();

        for (Map.Entry<String, String> entry : allResPackages.entrySet()) {
            String packageName = entry.getKey();
            if (StringUtils.equals(pkgName, NameAndVerUtil.getName(packageName))) {
                versionMap.put(NameAndVerUtil.getVersion(packageName), entry.getValue());
            }
        }

        return versionMap;
    }

    /**
     * 获取 PackageFileLoader
     *
     * @param packageName 包名+版本号
     * @param defId deploy defined id
     * @return PackageFileLoader
     * @throws ServiceException 异常
     */
    public static PackageFileLoader getFileLoader(String packageName, String defId) throws ServiceException {
        try {
            // Opening failures surface as InnerServiceException carrying the package name, version
            // and the IO message, after a warning log.
            return FILE_LOADER_UNITE.getOrCreateFileLoader(packageName,defId);
        } catch (IOException exception) {
            LOGGER.warn("load resource package {} failed, error = {}", packageName, exception.getMessage());
            // 打开失败，抛出异常
            throw new InnerServiceException("fulfillment.access_res_pkg.failed", new String[]{
                    NameAndVerUtil.getName(packageName),
                    NameAndVerUtil.getVersion(packageName),
                    exception.getMessage()
            });
        }
    }

    private static String getBaseDir() {
        return DefaultEnvUtil.getAppRoot() + File.separator + "catalog" + File.separator + "resource";
    }
}
