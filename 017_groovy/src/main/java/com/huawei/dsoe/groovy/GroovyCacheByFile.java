/*
 * Holds, for one package, a Groovy class loader whose parent is this class's loader, plus a cache
 * from script file name to compiled class. Construction builds the loader in a privileged block.
 * Unless the remote catalog is closed, it also initializes the package's Spring context with that
 * loader. loadClass compiles a script at most once per instance using double-checked locking, and
 * loadJavaClass resolves classes through the same loader. A static switch, shared by all
 * instances, blocks script compilation but not Java class loading.
 */
package com.huawei.dsoe.groovy;

import com.huawei.dsoe.loader.IESCatalogProxy;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * groovy cache which is unique for each package.
 */
public class GroovyCacheByFile {
    /**
     * whether groovy script loading is disabled, default false.
     */
    private static boolean disableGroovyScript;
    private final PackageGroovyClassLoader groovyLoader;
    /**
     * A concurrent map, so the unlocked first lookup in loadClass sees entries that were put under
     * the lock.
     */
    private final Map<String, Class<?>> fileToClass = new ConcurrentHashMap<>();
    private final Lock lock = new ReentrantLock();

    public GroovyCacheByFile(String packageName, PackageFileLoader fileLoader) throws IOException {
        // Creating the class loader runs as privileged code, so under a security manager it
        // depends only on this code's own permissions.
        groovyLoader =
                AccessController.doPrivileged((PrivilegedAction<PackageGroovyClassLoader>)
                        () -> getPackageGroovyClassLoader(fileLoader));
        if (!IESCatalogProxy.isCloseRemoteCatalog()) {
            initSpringContextFromPackageLib(groovyLoader, packageName, fileLoader);
        }
    }

    private PackageGroovyClassLoader getPackageGroovyClassLoader(PackageFileLoader packageLoader) {
        return new PackageGroovyClassLoader(GroovyCacheByFile.class.getClassLoader(), packageLoader);
    }

    /**
     * disable groovy script loading.
     */
    public static void disableGroovy() {
        GroovyCacheByFile.disableGroovyScript = true;
    }

    /**
     * 清空所有缓存.
     */
    public void clear() {
        // Drops compiled classes only. The class loader stays, and scripts are compiled again on
        // next use.
        fileToClass.clear();
    }

    public Class<?> loadClass(String groovyFileName, PackageFileLoader fileLoader)
            throws IOException, CompilationFailedException, ExceptionWithJsonPath {
        if (disableGroovyScript) {
            throw new ExceptionWithJsonPath("groovy is disabled by system administrator");
        }
        Class<?> cls = fileToClass.get(groovyFileName);
        // With no file loader, a cache miss returns null instead of compiling.
        if (cls == null && fileLoader != null) {
            try {
                lock.lock();
                // Second lookup under the lock, because another thread may have compiled the
                // script while this one waited.
                cls = fileToClass.get(groovyFileName);
                if (cls == null) {
                    String rawScript = fileLoader.loadFile(groovyFileName);
                    cls = groovyLoader.parseClass(rawScript, groovyFileName);
                    fileToClass.put(groovyFileName, cls);
                }
            } finally {
                lock.unlock();
            }
        }
        return cls;
    }

    public Class<?> loadJavaClass(String className) throws ClassNotFoundException {
        return groovyLoader.loadClass(className);
    }

    private void initSpringContextFromPackageLib(ClassLoader classLoader, String packageName,
                                                 PackageFileLoader fileLoader) throws IOException {
        if (fileLoader != null && isLocalPackageDir(fileLoader.getPackageLocalRootDir())) {
            // Spring resolves package classes through the thread's context loader. Afterwards the
            // thread's original context loader is put back.
            ClassLoader originalLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(classLoader);
            try {
                PackageSpringInit.INSTANCE.initPackageSpring(packageName, fileLoader.getPackageLocalRootDir());
            } finally {
                Thread.currentThread().setContextClassLoader(originalLoader);
            }
        }
    }

    private boolean isLocalPackageDir(String localPackageDir) {
        // False for null or for a path that is missing or is not a directory; Spring init is then
        // skipped.
        return localPackageDir != null && (new File(localPackageDir)).isDirectory();
    }
}
