/*
 * Loads a resource package by name once and keeps it in a static concurrent map for later calls. A
 * lookup first checks the map without locking. It then locks on an interned string for that
 * package name and checks again, so only one thread per name runs the load. The load gets a file
 * loader for the package, reads all of its files and hands them to ResFileLoaderMgr, with the
 * Spring context key set to the package name for the duration. A missing or empty package returns
 * null and is not cached, so a later call tries again.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源源包加载控制类
 *
 *
 */
public final class ResourcePkgLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourcePkgLoader.class);

    private static final Map<String, ResourcePkg> LOADED_PACKAGES = Maps.newConcurrentMap();

    /**
     * The random UUID in the prefix keeps these interned lock strings distinct from the plain
     * package name, so code that locks on the bare name never shares this lock.
     */
    private static final String LOCK_PREFIX = "LOCK_" + UUIDUtils.createUuid() + "_";

    private ResourcePkgLoader()
    {

    }

    public static ResourcePkg loadResourcePkg(String packageName) throws ServiceException
    {
        // Uses an empty defId for the file-loader lookup.
        return loadResourcePkg(packageName, "");
    }

    public static ResourcePkg loadResourcePkg() throws ServiceException
    {
        // Takes the package name from the task context; a blank one yields null.
        return loadResourcePkg(TaskContextMgr.getCurrentResourcePkg());
    }

    /**
     * 加载指定spring上下文或资源包目录下的资源包
     *
     * @param packageName spring上下文名称、资源包名称
     * @param defId PlatformSystem id
     * @return ResourcePkg
     * @throws ServiceException 资源包加载失败
     */
    public static ResourcePkg loadResourcePkg(String packageName, String defId) throws ServiceException
    {
        if (StringUtils.isBlank(packageName))
        {
            return null;
        }
        // 检测资源包是否加载
        ResourcePkg resourcePkg = LOADED_PACKAGES.get(packageName);
        if (resourcePkg != null)
        {
            return resourcePkg;
        }
        synchronized (getLockObject(packageName))
        {
            // double check
            resourcePkg = LOADED_PACKAGES.get(packageName);
            if (resourcePkg != null)
            {
                return resourcePkg;
            }
            // 通过资源包名称获取对应的文件夹或spring上下文加载器
            PackageFileLoader fileLoader = CatalogUtil.getFileLoader(packageName, defId);
            // 获取资源包下所有文件
            Map<String, byte[]> folderContents = fileLoader.getFolderContents(null, true);
            if (MapUtils.isEmpty(folderContents))
            {
                LOGGER.error("load resource package {} from {} failed. not exist or empty", packageName, defId);
                return null;
            }

            // The previous key is captured here and restored in finally, so a load that throws
            // still gives the caller back its own context key.
            String preSpringKey = SpringContextHelper.getApplicationContextKey();
            try
            {
                // 加载资源包期间异步调用的contextKey都置为packageName
                TaskContextMgr.setSpringContextKey(packageName);
                resourcePkg = new ResFileLoaderMgr(packageName, fileLoader, folderContents).load();
            }
            finally
            {
                TaskContextMgr.setSpringContextKey(preSpringKey);
            }

            // 缓存加载过的资源包
            LOADED_PACKAGES.put(packageName, resourcePkg);
            LOGGER.warn("load resource package {} from {} success", packageName, defId);
            return resourcePkg;
        }
    }

    /**
     * 返回锁对象
     *
     * @param packageName 资源包名
     * @return 锁对象
     */
    private static Object getLockObject(String packageName)
    {
        // intern returns one String instance for equal contents, so every call for "vpn" locks the
        // same object, while different names lock different objects.
        return (LOCK_PREFIX + packageName).intern();
    }

}
