/*
 * Loads classes for a package's Groovy scripts from two sources. When the file loader reports a
 * local root directory, the constructor adds that root's script and classes folders and each .jar
 * in its lib folder to the inherited URL search path. findClass tries the inherited lookup first.
 * Only if that fails does it, under a lock, fill entryMap from the file loader (jar entries from
 * lib, then loose files from classes), then define the class from those bytes and cache it in
 * classMap.
 */
package com.huawei.dsoe.groovy;

import com.huawei.dsoe.pkgloader.PackageFileLoader;

import groovy.lang.GroovyClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述:GroovyClassLoader 重写
 *
 */
public class PackageGroovyClassLoader extends GroovyClassLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageGroovyClassLoader.class);

    private static final String ENDS_WITH = ".class";

    /**
     * Number of leading characters dropped from each key of the classes folder map before it
     * becomes a class name; see loadClassEntryMap.
     */
    private static final int BEGIN_INDEX = 8;

    private final static String LIB_PATH = "lib";

    private final static String CLASSES_PATH = "classes";

    private final static String SCRIPT_DIR = "script";

    private final PackageFileLoader fileLoader;

    /**
     * Classes defined from entryMap, keyed by binary name, so findClass defines each name at most
     * once.
     */
    private final Map<String, Class<?>> classMap = new ConcurrentHashMap<>();

    /**
     * Class bytes keyed by binary name, filled lazily; an empty map is what makes ensureLoaded
     * read the package.
     */
    private final Map<String, byte[]> entryMap = new ConcurrentHashMap<>();

    public PackageGroovyClassLoader(ClassLoader engineClassLoader, PackageFileLoader fileLoader) {
        super(engineClassLoader);
        this.fileLoader = fileLoader;
        // Runs during construction so the URLs are in place before any lookup; an IOException here
        // is only logged and the loader keeps whatever URLs were already added.
        addURLToClassLoader();
    }

    /**
     * 动态添加classpath
     */
    private void addURLToClassLoader() {
        try {
            String packageLocalRootDir = getPackageRootDir();
            if (packageLocalRootDir != null && new File(packageLocalRootDir).isDirectory()) {
                // 加载自定义脚本
                File script = new File(packageLocalRootDir + File.separator + SCRIPT_DIR);
                if (script.exists()) {
                    super.addURL(script.getCanonicalFile().toURI().toURL());
                }
                // 加载自定义类文件
                File classDirFile = new File(packageLocalRootDir + File.separator + CLASSES_PATH);
                if (classDirFile.exists()) {
                    URL url = classDirFile.getCanonicalFile().toURI().toURL();
                    super.addURL(url);
                }
                // 加载lib 文件夹
                File libDirFile = new File(packageLocalRootDir + File.separator + LIB_PATH);
                // listFiles returns null when lib is missing or not a directory, which the next
                // check treats like an empty folder.
                File[] files = libDirFile.listFiles((dir, name) -> StringUtils.endsWithIgnoreCase(name, ".jar"));
                if (files == null || files.length == 0) {
                    return;
                }
                for (File file : files) {
                    URL url = file.getCanonicalFile().toURI().toURL();
                    LOGGER.warn("Including jar {}", url);
                    super.addURL(url);
                }
            }
        } catch (IOException e) {
            LOGGER.error("add classpath to GroovyClassLoader failed. IOException: {}", e.getMessage());
        }
    }

    private String getPackageRootDir() {
        if (fileLoader != null) {
            return fileLoader.getPackageLocalRootDir();
        }

        return null;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // A class the inherited lookup finds wins over the package bytes, so a name present in
        // both comes from the URL path.
        Class<?> cls = getClassInEngine(name);
        if (cls != null) {
            return cls;
        }

        // The lock is on the class object, so all instances serialize here; this keeps two threads
        // from defining the same name, which defineClass would reject the second time.
        synchronized (PackageGroovyClassLoader.class) {
            // First, check if the class has already been loaded
            cls = classMap.get(name);
            if (!Objects.isNull(cls)) {
                return cls;
            }

            // 确保类已加载，只进行一次
            ensureLoaded();

            // 再次尝试查找类
            cls = classMap.get(name);
            if (cls == null) {
                byte[] classItem = entryMap.get(name);
                if (classItem == null) {
                    throw new ClassNotFoundException(name);
                }
                cls = defineClass(name, classItem);
                classMap.put(name, cls);
            }
        }

        return cls;
    }

    private Class<?> getClassInEngine(String name) {
        try {
            // Returns null instead of throwing, so findClass can fall through to the package
            // bytes.
            Class<?> cls = super.findClass(name);
            // 通过开关判断引擎的类加载范围
            return isClassCanUsedInScript() ? cls : null;
        } catch (ClassNotFoundException e) { // Ignore exception and continue
            return null;
        }
    }

    private boolean isClassCanUsedInScript() {
        // Returns true unconditionally, so getClassInEngine keeps every class it finds.
        return true;
    }

    /**
     * 首次查找时从包内容中加载 lib 与 classes 下的类字节码
     */
    private void ensureLoaded() throws ClassNotFoundException {
        // lib is read before classes, so a loose class file replaces a jar entry of the same name
        // in entryMap.
        if (entryMap.isEmpty() && fileLoader != null) {
            loadLibs();
            loadClasses();
        }
    }

    private void loadLibs() throws ClassNotFoundException {
        Map<String, byte[]> libFolders = fileLoader.getFolderContents(LIB_PATH, false);
        if (libFolders == null || libFolders.isEmpty()) {
            return;
        }
        loadJarEntryMap(libFolders);
    }

    private void loadClasses() {
        Map<String, byte[]> classFolders = fileLoader.getFolderContents(CLASSES_PATH, true);
        if (classFolders == null || classFolders.isEmpty()) {
            return;
        }
        loadClassEntryMap(classFolders);
    }

    private void loadJarEntryMap(Map<String, byte[]> contentMap) throws ClassNotFoundException {
        for (Map.Entry<String, byte[]> entry : contentMap.entrySet()) {
            // Each value is parsed as a whole jar in memory; an IOException on any jar aborts with
            // ClassNotFoundException, keeping entries already read.
            try (JarInputStream jarStream = new JarInputStream(new ByteArrayInputStream(entry.getValue()))) {
                ZipEntry jarEntry = jarStream.getNextEntry();
                while (jarEntry != null) {
                    addClassIntoMap(jarStream, jarEntry.getName());
                    jarEntry = jarStream.getNextEntry();
                }
            } catch (IOException e) {
                LOGGER.error("parse jar file error.", e);
                throw new ClassNotFoundException("parse jar file error.", e);
            }
        }
    }

    private void loadClassEntryMap(Map<String, byte[]> contentMap) {
        for (Map.Entry<String, byte[]> entry : contentMap.entrySet()) {
            String oriClassName = entry.getKey();
            byte[] classByteContent = entry.getValue();
            if (oriClassName.endsWith(ENDS_WITH)) {
                // Example: a key made of eight leading characters followed by com/acme/Foo.class
                // becomes com.acme.Foo.
                String className = oriClassName.substring(BEGIN_INDEX, oriClassName.length() - ENDS_WITH.length())
                        .replace("/", ".");
                entryMap.put(className, classByteContent);
            }
        }
    }

    private void addClassIntoMap(JarInputStream jarStream, String name) throws IOException {
        if (name.endsWith(ENDS_WITH)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies only to the end of the current entry, because JarInputStream reports end of
            // stream at each entry boundary.
            IOUtils.copy(jarStream, outputStream);
            // Example: com/acme/Foo.class becomes com.acme.Foo; entries not ending in .class are
            // skipped.
            String className = name.substring(0, name.length() - ENDS_WITH.length()).replace("/", ".");
            entryMap.put(className, outputStream.toByteArray());
        }
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        // Class loader resource names take no leading slash, unlike Class.getResourceAsStream, so
        // /conf/a.xml is looked up as conf/a.xml.
        return super.getResourceAsStream(nameToPath(name));
    }

    /**
     * Strips a leading '/' from the resource name.
     *
     * @param name resource name
     * @return resource path
     */
    private String nameToPath(final String name) {
        if (name != null && name.startsWith("/")) {
            return name.substring(1);
        }
        return name;
    }
}
