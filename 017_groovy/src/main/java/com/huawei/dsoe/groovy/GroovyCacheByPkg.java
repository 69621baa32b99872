/*
 * A process-wide singleton, created lazily through a holder class, that maps package names to
 * their GroovyCacheByFile. ensureLoaded creates a package's cache once, under one lock shared by
 * all packages, and every load method goes through it. Loads that carry a PackageFileLoader use
 * that loader's package name. The name-only load and explicitLoadPackage need a
 * PackageFileLoaderUnite set beforehand. Without it, for a package not yet cached, the first
 * throws ClassNotFoundException and the second does nothing.
 */
package com.huawei.dsoe.groovy;

import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoaderUnite;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * groovy cache. Use as a cache for each package.
 */
public class GroovyCacheByPkg {
    /**
     * Set from outside; null until setFileLoaderUnite is called.
     */
    private PackageFileLoaderUnite fileLoaderUnite;
    private final Map<String, GroovyCacheByFile> packageMap = new ConcurrentHashMap<>();
    private final Lock lock = new ReentrantLock();

    /**
     * Package-private, so callers use getInstance.
     */
    GroovyCacheByPkg() {
        //don't create instance gracelessly
    }

    public static GroovyCacheByPkg getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void setFileLoaderUnite(PackageFileLoaderUnite fileLoaderUnite) {
        this.fileLoaderUnite = fileLoaderUnite;
    }

    public void clear() {
        // Drops every package cache. The next load for a package builds a new class loader and
        // reruns its Spring init when that applies.
        packageMap.clear();
    }

    public void clear(String packageName) {
        // Unlike clear(), this keeps the package's class loader and only empties its compiled
        // script map; unknown names are ignored.
        GroovyCacheByFile pkg = packageMap.get(packageName);
        if (pkg != null) {
            pkg.clear();
        }
    }

    public Class<?> loadClass(String groovyFileName, PackageFileLoader fileLoader)
            throws ExceptionWithJsonPath, IOException, CompilationFailedException {
        if (fileLoader == null || fileLoader.getPackageName() == null) {
            throw new IOException(String.format(Locale.ENGLISH,
                    "file %s is not exist, package name is null.", groovyFileName));
        }
        // The key is the loader's package name, so two loaders reporting the same name share one
        // cache and class loader.
        GroovyCacheByFile pkg = ensureLoaded(fileLoader.getPackageName(), fileLoader);
        return pkg.loadClass(groovyFileName, fileLoader);
    }

    private GroovyCacheByFile ensureLoaded(String packageName, PackageFileLoader fileLoader) throws IOException {
        GroovyCacheByFile pkg = packageMap.get(packageName);
        if (pkg == null) {
            try {
                // The lock is held while the constructor runs, so a slow package setup delays
                // first loads of every other package too.
                lock.lock();
                // Checked again under the lock, so concurrent first loads of a package build only
                // one cache and run its Spring init once.
                pkg = packageMap.get(packageName);
                if (pkg == null) {
                    pkg = new GroovyCacheByFile(packageName, fileLoader);
                    packageMap.put(packageName, pkg);
                }
            } finally {
                lock.unlock();
            }
        }
        return pkg;
    }

    public Class<?> loadJavaClass(String className, PackageFileLoader fileLoader)
            throws CompilationFailedException, ClassNotFoundException {
        if (fileLoader == null || fileLoader.getPackageName() == null) {
            throw new ClassNotFoundException(className);
        }
        try {
            GroovyCacheByFile pkg = ensureLoaded(fileLoader.getPackageName(), fileLoader);
            return pkg.loadJavaClass(className);
        } catch (IOException ioErr) {
            throw new ClassNotFoundException(className, ioErr);
        }
    }

    public Class<?> loadJavaClass(String className, String packageName) throws ClassNotFoundException {
        if (packageName == null) {
            throw new ClassNotFoundException(className);
        }
        // A cached package is used directly, without consulting fileLoaderUnite.
        GroovyCacheByFile pkg = packageMap.get(packageName);
        if (pkg != null) {
            return pkg.loadJavaClass(className);
        } else if (fileLoaderUnite != null) {
            try {
                // Fallback when the package was never loaded: get its file loader from
                // fileLoaderUnite, then build the cache.
                PackageFileLoader fileLoader = fileLoaderUnite.getOrCreateFileLoader(packageName, null);
                pkg = ensureLoaded(packageName, fileLoader);
                return pkg.loadJavaClass(className);
            } catch (IOException ioErr) {
                throw new ClassNotFoundException(className, ioErr);
            }
        }
        throw new ClassNotFoundException(className);
    }

    public void explicitLoadPackage(String packageName) throws IOException {
        // Does nothing when there is no name or no PackageFileLoaderUnite.
        if (packageName == null || fileLoaderUnite == null) {
            return;
        }
        PackageFileLoader fileLoader = fileLoaderUnite.getOrCreateFileLoader(packageName, null);
        ensureLoaded(fileLoader.getPackageName(), fileLoader);
    }

    private static class LazyHolder {
        /**
         * Built on the first call to getInstance; JVM class initialization makes that happen once.
         */
        private static final GroovyCacheByPkg INSTANCE = new GroovyCacheByPkg();
    }
}
