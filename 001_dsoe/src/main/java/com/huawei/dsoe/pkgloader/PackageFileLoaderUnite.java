/*
 * Keeps one PackageFileLoader per package name in a concurrent map, and subclasses decide how a
 * loader is built. A loader can be registered directly or created lazily on first request, and a
 * lazily created loader has its files cached before it is stored.
 */
package com.huawei.dsoe.pkgloader;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PackageFileLoaderUnite {
    private final Object lock = new Object();

    private final Map<String, PackageFileLoader> packageFileLoaders = new ConcurrentHashMap<>();

    public void addFileLoader(String packageName, PackageFileLoader fileLoader) {
        packageFileLoaders.put(packageName, fileLoader);
    }

    public PackageFileLoader getFileLoader(String packageName) {
        return packageFileLoaders.get(packageName);
    }

    public Collection<String> getPackageNames() {
        return packageFileLoaders.keySet();
    }

    public PackageFileLoader getOrCreateFileLoader(String packageName, String defId) throws IOException {
        PackageFileLoader fileLoader = packageFileLoaders.get(packageName);
        if (fileLoader == null) {
            // Checking again under the lock means concurrent first requests create one loader per
            // package. Because the put follows loadFilesToCache, a loading failure stores nothing
            // and the next call retries.
            synchronized (lock) {
                fileLoader = packageFileLoaders.get(packageName);
                if (fileLoader == null) {
                    fileLoader = createFileLoader(packageName, defId);
                    fileLoader.loadFilesToCache();
                    packageFileLoaders.put(packageName, fileLoader);
                }
            }
        }
        return fileLoader;
    }

    protected abstract PackageFileLoader createFileLoader(String packageName, String defId);
}
