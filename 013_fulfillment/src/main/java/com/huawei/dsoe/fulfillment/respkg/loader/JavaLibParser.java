/*
 * Builds the class loader and Spring context for a resource package unpacked on local disk.
 * initPkgClassLoader must run first. It sets the package's class loader to a URLClassLoader over
 * the package's classes folder and lib jars, or to this class's own loader when there is no folder
 * or nothing to load. initPkgSpringContext then installs that loader as the thread context loader
 * while the package's Spring context starts. It fails the package load if startup does not
 * succeed.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.groovy.PackageSpringInit;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件名: JavaLibParser
 * 功能: package中自带java class loader 和spring context
 */
public final class JavaLibParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaLibParser.class);

    private static final String CLASSES_PATH = "classes";

    private static final String LIB_PATH = "lib";

    private static final String JAR_SUFFIX = "jar";

    private static final String CLASS_SUFFIX = "class";

    private JavaLibParser() {
    }

    public static void initPkgSpringContext(String packageName, ResourcePkg resourcePkg, File pkgFolder)
        throws ServiceException {
        // If there is no local folder, or no class loader has been set yet, no context is started
        // and no error is raised.
        if (Objects.isNull(pkgFolder) || Objects.isNull(resourcePkg.getClassLoader())) {
            return;
        }

        boolean loaded = false;

        // The caller's context loader is saved so that the finally block can restore it even when
        // an exception is thrown. Otherwise this thread would keep resolving classes through the
        // package loader afterwards.
        ClassLoader sysClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // 临时设置classloader
            Thread.currentThread().setContextClassLoader(resourcePkg.getClassLoader());
            loaded = PackageSpringInit.INSTANCE.initPackageSpring(packageName, pkgFolder.getCanonicalPath());
        } catch (IOException ex) {
            // An IOException is only logged here; loaded stays false, so the check below reports
            // the failure.
            LOGGER.warn("load spring context for {} from {} failed", packageName, pkgFolder.getName());
        } finally {
            // 恢复classloader
            Thread.currentThread().setContextClassLoader(sysClassLoader);
        }

        if (!loaded) {
            throw new InnerServiceException("fulfillment.access_res_pkg.failed",
                new String[] {NameAndVerUtil.getName(packageName), NameAndVerUtil.getVersion(packageName),
                    "init spring application context failed"});
        }
    }

    /**
     * Always sets a class loader on the package. This class's loader is the parent, so classes the
     * application already sees resolve through it first.
     */
    public static void initPkgClassLoader(String packageName, ResourcePkg resourcePkg, File pkgFolder) {
        ClassLoader systemClassLoader = JavaLibParser.class.getClassLoader();

        if (Objects.isNull(pkgFolder)) {
            LOGGER.warn("package {} is not loaded from local, system classLoader will be used", packageName);
            resourcePkg.setClassLoader(systemClassLoader);
            return;
        }

        List<URL> urlList = new ArrayList<>();

        // The classes folder is added before the jars, so URLClassLoader searches it first when
        // the same class appears in both.
        loadClassesDir(pkgFolder, urlList);
        loadLibDir(pkgFolder, urlList);

        if (CollectionUtils.isEmpty(urlList)) {
            LOGGER.warn("package {} has no internal libs, system classLoader will be used", packageName);
            resourcePkg.setClassLoader(systemClassLoader);
        } else {
            // The loader is created inside doPrivileged so that a security manager, if installed,
            // checks this code's permissions rather than its callers'.
            resourcePkg.setClassLoader(AccessController.doPrivileged(
                (PrivilegedAction<URLClassLoader>) () -> new URLClassLoader(urlList.toArray(new URL[0]),
                    systemClassLoader)));
        }
    }

    private static void loadLibDir(File pkgFolder, List<URL> libList) {
        File libDir = new File(pkgFolder, LIB_PATH);
        if (!libDir.exists() || !libDir.isDirectory()) {
            return;
        }
        Collection<File> jarFiles = FileUtils.listFiles(libDir, new String[] {JAR_SUFFIX}, true);
        if (CollectionUtils.isEmpty(jarFiles)) {
            return;
        }
        for (File jarFile : jarFiles) {
            // Jars are found recursively under lib; zero-length jar files are skipped.
            if (jarFile == null || jarFile.length() == 0) {
                continue;
            }
            try {
                libList.add(jarFile.getCanonicalFile().toURI().toURL());
            } catch (IOException exception) {
                LOGGER.warn("load file {} failed : {}", jarFile.getName(), exception.toString());
            }
        }
    }

    private static void loadClassesDir(File pkgFolder, List<URL> libList) {
        File classDir = new File(pkgFolder, CLASSES_PATH);
        if (!classDir.exists() || !classDir.isDirectory()) {
            return;
        }
        Collection<File> classFiles = FileUtils.listFiles(classDir, new String[] {CLASS_SUFFIX}, true);
        // The folder itself is added as a single URL, and only if at least one .class file lies
        // somewhere beneath it.
        if (CollectionUtils.isEmpty(classFiles)) {
            return;
        }
        try {
            libList.add(classDir.getCanonicalFile().toURI().toURL());
        } catch (IOException exception) {
            LOGGER.warn("load dir {} failed : {}", classDir.getName(), exception.toString());
        }
    }
}
