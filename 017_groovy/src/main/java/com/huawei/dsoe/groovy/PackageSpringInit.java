package com.huawei.dsoe.groovy;

import com.google.common.collect.Lists;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.jar.JarInputStream;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import javax.ws.rs.core.MediaType;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public enum PackageSpringInit {
    /**
     * 加载包
     */
    INSTANCE;
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageSpringInit.class);

    /**
     * matches() needs the whole entry name to fit, so spring/app.xml is extracted but
     * conf/spring/app.xml is not.
     */
    private static final Pattern SPRING = Pattern.compile("spring/.*.xml");

    /**
     * Computed once when the enum is initialized, from the environment's share directory and
     * process name.
     */
    private static final String APP_SHARE_ROOT = DefaultEnvUtil.getAppShareDir() + File.separator
            + DefaultEnvUtil.getProcessName() + File.separator;
    private static final String SHARE_UNZIP_SPRING_DIR = APP_SHARE_ROOT + "spring";

    /**
     * Returns true if the context already exists, if no XML is found, or after registering the new
     * one, and false when anything thrown during setup is caught; an IOException from the cleanup
     * in finally still propagates and replaces that result.
     */
    public boolean initPackageSpring(String packageName, String packageDir) throws IOException {
        // 已初始化则直接返回
        if (SpringContextHelper.getSubApplicationContext(packageName) != null) {
            return true;
        }

        LOGGER.warn(" ===> Begin init package {} spring context.", packageName);
        // Normalized to NFKC, the same form unZip and deleteTempSpringFiles apply, so all three
        // address the same folder.
        String packageUnzipSpringShareDir = Normalizer
                .normalize(SHARE_UNZIP_SPRING_DIR + File.separator + packageName, Normalizer.Form.NFKC);
        try {
            // 解压spring文件
            String packageLibDir = packageDir + File.separator + "lib";
            String packageClassDir = packageDir + File.separator + "classes";
            List<String> springCfgFiles = new ArrayList<>();
            if (new File(packageLibDir).isDirectory()) {
                springCfgFiles.addAll(getPkgSpringCfgFiles(packageLibDir, packageName, packageUnzipSpringShareDir));
            }
            // 加载外部的spring文件
            File classFile = new File(packageClassDir);
            if (classFile.isDirectory()) {
                springCfgFiles.addAll(getSpringCfgFiles(classFile));
            }
            // A package without XML gets no registered context, so the check at the top misses it
            // and the scan repeats on the next call.
            if (CollectionUtils.isEmpty(springCfgFiles)) {
                return true;
            }

            // 构造子容器
            SpringContextHelper.setRewritable(false);
            // This constructor refreshes at once, so the XML is read here before finally deletes
            // the extracted copies; beans not found in the child are looked up in the parent.
            ApplicationContext applicationContext = new FileSystemXmlApplicationContext(
                    springCfgFiles.toArray(new String[0]), SpringContextHelper.getApplicationContext());

            // Only the definition names are logged, so no bean is created just for logging.
            Arrays.stream(applicationContext.getBeanDefinitionNames())
                    .forEach(beanName -> LOGGER.warn("-------->init Bean {}", beanName));
            // 加入缓存
            SpringContextHelper.addSubApplicationContext(packageName, applicationContext);

            LOGGER.warn(" ===> Finished init spring context.");
            return true;
        } catch (Throwable ex) {
            LOGGER.error("Init spring application context failed, system is started in abnormal state!", ex);
            return false;
        } finally {
            // 删除临时文件
            deleteTempSpringFiles(packageName, packageUnzipSpringShareDir);
        }
    }

    private List<String> getPkgSpringCfgFiles(String packageLibDir, String packageName,
                                              String unzipSpringShareDir) throws IOException {
        // Clears leftovers from an earlier run so only files extracted now are collected below.
        deleteTempSpringFiles(packageName, unzipSpringShareDir);
        // Lists .jar files in lib and all its subfolders.
        Collection<File> jarFiles = FileUtils.listFiles(new File(packageLibDir), new String[] {"jar"}, true);

        if (!CollectionUtils.isEmpty(jarFiles)) {
            for (File jarFile : jarFiles) {
                try {
                    // Each jar extracts into its own subfolder named without the extension, e.g.
                    // app-1.0.jar into <dir>/app-1.0, so equal entry names in differently named
                    // jars don't overwrite each other.
                    String destDir = Normalizer
                            .normalize(unzipSpringShareDir + File.separator
                                            + FilenameUtils.removeExtension(jarFile.getName()),
                                    Normalizer.Form.NFKC);
                    unZip(jarFile.getCanonicalPath(), destDir, (dir, name) -> SPRING.matcher(name).matches());
                } catch (IOException err) {
                    LOGGER.error("parse jar file error.", err);
                    throw err;
                }
            }
        }

        List<String> springCfgFiles = Lists.newArrayList();
        // handler unpack
        springCfgFiles.addAll(getSpringCfgFiles(new File(unzipSpringShareDir)));
        if (CollectionUtils.isEmpty(springCfgFiles)) {
            LOGGER.warn("[{}] do not contains any user spring, finish spring context handle", packageName);
            return springCfgFiles;
        }
        LOGGER.warn("springCfgFiles:{}.", springCfgFiles);
        return springCfgFiles;
    }

    /**
     * FileUtils.deleteDirectory returns quietly when the folder is missing; any other IOException
     * is logged and rethrown.
     */
    private void deleteTempSpringFiles(String packageName, String springUnzipPath) throws IOException {
        try {
            FileUtils.deleteDirectory(
                    new File(Normalizer.normalize(springUnzipPath, Normalizer.Form.NFKC)));
        } catch (IOException err) {
            LOGGER.error("Delete package {} spring dest dir failed.", packageName);
            throw err;
        }
    }

    private List<String> getSpringCfgFiles(File dir) {
        if (null != dir && dir.exists() && dir.isDirectory()) {
            // The subtype of application/xml is xml, so this lists .xml files recursively and
            // returns them as file: URI strings, which the XML context accepts as resource
            // locations.
            return FileUtils
                    .listFiles(dir, new String[] {MediaType.APPLICATION_XML_TYPE.getSubtype()}, true).stream()
                    .map(file -> file.toURI().toString()).collect(Collectors.toList());
        }
        // A null, missing or non-directory argument yields an empty immutable list.
        return Collections.emptyList();
    }

    /**
     * Writes each jar entry accepted by the filter below destPath, recreating its relative
     * folders.
     */
    void unZip(String zipFile, String destPath, FilenameFilter include) throws IOException {

        try (JarInputStream jarStream = new JarInputStream(Files.newInputStream(Paths.get(zipFile)))) {
            // 解压目标只允许落在目标目录内
            String destRoot = new File(Normalizer.normalize(destPath, Normalizer.Form.NFKC)).getCanonicalPath()
                    + File.separator;
            ZipEntry entry = jarStream.getNextEntry();
            String name;
            File dir;
            while (null != entry) {
                name = entry.getName();
                dir = new File(Normalizer.normalize(destPath, Normalizer.Form.NFKC), name);

                // Entries the filter rejects, or whose canonical path leaves destRoot (e.g. names
                // with ../), are skipped instead of ending the extraction.
                if (!include.accept(dir, name) || !dir.getCanonicalPath().startsWith(destRoot)) {
                    entry = jarStream.getNextJarEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    if (!dir.exists()) {
                        FileUtils.forceMkdir(dir);
                    }
                } else {
                    // A file with no parent counts as having one; otherwise missing parent folders
                    // are created before writing.
                    boolean exists = Optional.ofNullable(dir.getParentFile()).map(File::exists).orElse(true);
                    if (!exists) {
                        FileUtils.forceMkdirParent(dir);
                    }
                    // toByteArray reads only to the end of the current entry, so each file gets
                    // just its own bytes.
                    Files.write(Paths.get(dir.getCanonicalPath()), IOUtils.toByteArray(jarStream));
                }
                entry = jarStream.getNextJarEntry();
            }
        }
    }
}
