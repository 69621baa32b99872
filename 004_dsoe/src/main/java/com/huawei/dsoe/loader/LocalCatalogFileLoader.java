/*
 * Loads a service package from its own folder under the app root's catalog/service directory into
 * the inherited templateFiles cache. createFileLoader first settles which folder to use. A
 * non-blank defId is accepted only if it names a direct child directory of the catalog folder. A
 * blank one is looked up by splitting the package name into name and version and matching both
 * against the service.desc JSON in each catalog subfolder. loadFilesToCache then clears the cache
 * and walks that folder, keying each file by its path relative to the folder.
 */
package com.huawei.dsoe.loader;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * file loader for background catelog file
 */
public class LocalCatalogFileLoader extends CachedFileLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalCatalogFileLoader.class);

    // local catalog path under app root
    private static final String LOCAL_CATALOG_PATH = DefaultEnvUtil.getAppRoot() + "/catalog/service";
    /**
     * Prefixes of a path relative to the service folder; files under these two subfolders are left
     * out of the cache.
     */
    private static final String LIB_PATH = "lib/";
    private static final String CLASSES_PATH = "classes/";

        // package status
    private static final String ACTIVE = "active";

    // attribute name
    private static final String CREATED_AT = "createdAt";
    /**
     * Keys of the summary map that readServiceDescFile builds: only name and version come from
     * service.desc, the rest are filled in there.
     */
    private static final String NAME = "name";
    private static final String SERVICE_DEF_ID = "serviceDefId";
    private static final String STATUS = "status";
    private static final String VERSION = "version";

    /**
     * JSON descriptor that each catalog subfolder is expected to hold.
     */
    private static final String SERVICE_DESC = "service.desc";

    /**
     * Name of the subfolder under the catalog path; its length also sets where visitFile cuts the
     * relative file name.
     */
    private final String serviceDefId;

    public LocalCatalogFileLoader(String packageName, String serviceDefId) {
        super(packageName);
        this.serviceDefId = serviceDefId;
    }

    /**
     * create file loader
     */
    public static LocalCatalogFileLoader createFileLoader(String pkgName, String defId) {
        // A blank defId triggers a lookup by package name, while a non-blank one must pass the
        // folder check. If neither path yields an id, null is returned instead of a loader.
        String findDefId = null;
        if (StringUtils.isBlank(defId)) {
            findDefId = findServiceDefId(pkgName);
        } else if (checkServiceDefId(defId)) {
            findDefId = defId;
        }

        if (findDefId != null) {
            return new LocalCatalogFileLoader(pkgName, findDefId);
        }

        return null;
    }

    private static boolean checkServiceDefId(String defId) {
        // special characters such as "../" before the serviceDefId might be used to
        // read arbitrary file. We must validate serviceDefId
        File catalogFolder = new File(getLocalCatalogPath());
        File customFolder = new File(catalogFolder, defId);
        try {
            // Canonicalizing resolves "..": defId "../x" gives a parent above the catalog folder
            // and "a/b" gives parent catalog/a, so both are rejected and only direct child names
            // pass.
            File parent = customFolder.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(catalogFolder.getCanonicalFile())) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // The name must also exist as a directory, not as a plain file.
        return customFolder.isDirectory();
    }

    /**
     * find serviceDefId by package name
     */
    private static String findServiceDefId(String pkgName) {
        // The message asks for name-version form. For "xyz-1.0" with a split index of 3, shortName
        // is "xyz" and version is "1.0"; a negative index means no split was found.
        int splitLastIndex = IESCatalogClient.separateVersion(pkgName);
        if (splitLastIndex < 0) {
            LOGGER.error("package name should be name-version, for example xyz-1.0 : {}", pkgName);
            return null;
        }

        String shortName = pkgName.substring(0, splitLastIndex);
        String version = pkgName.substring(splitLastIndex + 1);

        List<Map<String, Object>> allVersion = getCustomCatalogPackage(shortName::equals);
        // The first entry whose version matches decides the result; later entries are not checked
        // even if this one yields null.
        for (Map<String, Object> pkgInfo : allVersion) {
            if (version.equals(pkgInfo.get(VERSION))) {
                Object defId = pkgInfo.get(SERVICE_DEF_ID);
                if (defId instanceof String && !((String)defId).isEmpty()) {
                    return (String)defId;
                }
                return null;
            }
        }

        return null;
    }

    /**
     * A null filter matches every name. listFiles returns null when the path is not a readable
     * directory, giving an empty list. Subfolders whose descriptor cannot be read are skipped.
     */
    static List<Map<String, Object>> getCustomCatalogPackage(Function<String, Boolean> filter) {
        List<Map<String, Object>> customPackages = new ArrayList<>();
        File file = new File(getLocalCatalogPath());
        File[] dirs = file.listFiles(File::isDirectory);

        if (dirs != null) {
            for (File dir: dirs) {
                Map<String, Object> servicePkg = readServiceDescFile(dir);
                if (servicePkg != null && isMatch(filter, (String)servicePkg.get(NAME))) {
                    customPackages.add(servicePkg);
                }
            }
        }

        return customPackages;
    }

    private static boolean isMatch(Function<String, Boolean> matcher, String name) {
        return matcher == null || matcher.apply(name);
    }

    private static Map<String, Object> readServiceDescFile(File dir) {
        try {
            // A missing or unreadable service.desc raises IOException, which is logged and turns
            // into a null result.
            Map<String, Object> serviceDesc = JsonUtil.fromJson(FileUtils.readFileToString(new File(dir, SERVICE_DESC), "UTF-8"), new TypeReference<Map<String, Object>>(){});
            if (serviceDesc == null) {
                return null;
            }

            Map<String, Object> serviceInfoMap = new HashMap<>();
            serviceInfoMap.put(NAME, serviceDesc.get(NAME));
            serviceInfoMap.put(VERSION, serviceDesc.get(VERSION));
            // The id is the folder name rather than a value from the file, and status and
            // createdAt are fixed values.
            serviceInfoMap.put(SERVICE_DEF_ID, dir.getName());
            serviceInfoMap.put(STATUS, ACTIVE);
            serviceInfoMap.put(CREATED_AT, 0L);

            return serviceInfoMap;
        } catch (IOException e) {
            LOGGER.error("read service description error.", e);
        }

        return null;
    }

    private static String getLocalCatalogPath() {
        return LOCAL_CATALOG_PATH;
    }

    @Override
    public String getPackageLocalRootDir() {
        if (serviceDefId == null) {
            return null;
        }

        return getLocalCatalogPath() + File.separator + serviceDefId;
    }

    @Override
    public void loadFilesToCache() throws IOException {
        // Cleared first so a reload cannot keep entries for files since removed; a missing folder
        // leaves the cache empty without error.
        templateFiles.clear();

        File customFolder = new File(getLocalCatalogPath(), serviceDefId);
        if (customFolder.exists()) {
            loadCustomFileIntoCache(customFolder);
        }
    }

    private void loadCustomFileIntoCache(File customFolder) throws IOException {
        Files.walkFileTree(customFolder.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Example: catalog path "/r/catalog/service" (18 chars), id "abc", file
                // "/r/catalog/service/abc/tpl/a.yaml". beginIndex is 18+1+3=22, the substring is
                // "/tpl/a.yaml", and the leading slash is stripped to give "tpl/a.yaml".
                // Backslashes are turned into "/" first so the lib/ and classes/ prefixes also
                // match Windows paths.
                int beginIndex = getLocalCatalogPath().length() + 1 + serviceDefId.length();
                String path = file.toFile().getPath().replace("\\", "/");
                String fileName = path.substring(beginIndex);
                if (fileName.charAt(0) == '/') {
                    fileName = fileName.substring(1);
                }

                if (!(fileName.startsWith(LIB_PATH) || fileName.startsWith(CLASSES_PATH))) {
                    templateFiles.put(fileName, FileUtils.readFileToByteArray(file.toFile()));
                }

                return super.visitFile(file, attrs);
            }
        });
    }
}
