/*
 * Maps resource packages to subfolders of baseDir. createFileLoader uses the given folder name
 * when it is non-empty. Otherwise it scans each immediate subfolder's resource.desc JSON and
 * matches "name-version" against the package name. The result is a FolderCsarFileLoader for an
 * existing directory and a NotFoundFileLoader in every other case. getAllPackages runs the same
 * scan to list every package, and paths are NFKC-normalised before use.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.loader.FolderCsarFileLoader;
import com.huawei.dsoe.loader.NotFoundFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoaderUnite;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Description: resource package loader for local folders </p>
 */
public class LocalResourceFileLoaderUnite extends PackageFileLoaderUnite {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalResourceFileLoaderUnite.class);
    private static final String DESC_FILE = "resource.desc";
    private static final String NAME = "name";
    private static final String VERSION = "version";
    /**
     * Root folder for packages. Folder names are joined to it with File.separator, and it is not
     * checked at construction.
     */
    private final String baseDir;

    public LocalResourceFileLoaderUnite(@NotNull String baseDir) {
        this.baseDir = baseDir;
    }

    @Override
    protected PackageFileLoader createFileLoader(String packageName, String realFolder) {
        // An empty path means no folder was found and becomes a NotFoundFileLoader.
        String folderPath = getFolderPath(packageName, realFolder);
        if (StringUtils.isEmpty(folderPath)) {
            return new NotFoundFileLoader(packageName);
        }
        File folder = Paths.get(folderPath).toFile();
        if (folder.exists() && folder.isDirectory()) {
            return new FolderCsarFileLoader(packageName, folderPath);
        } else {
            return new NotFoundFileLoader(packageName);
        }
    }

    private String getFolderPath(String packageName, String defId) {
        // Example: with baseDir "/pkgs", an empty defId and packageName "vm-1.0", subfolder "a"
        // whose desc has name vm and version 1.0 gives "/pkgs/a". No match gives "".
        String folderName = StringUtils.isNotEmpty(defId) ? defId : findResPkgFolder(packageName);
        return StringUtils.isNotEmpty(folderName)
            ? Normalizer.normalize(baseDir + File.separator + folderName, Normalizer.Form.NFKC) : "";
    }

    private String findResPkgFolder(String packageName) {
        // The first matching subfolder in listFiles order wins. File.listFiles does not define
        // that order, so packages with the same name in two folders have no fixed pick.
        File[] subFolders = getAllSubFolders();
        if (ArrayUtils.isEmpty(subFolders)) {
            return "";
        }
        for (File subFolder : subFolders) {
            String pkgName = loadPkgNameFromDesc(subFolder);
            if (StringUtils.equals(packageName, pkgName)) {
                return subFolder.getName();
            }
        }
        return "";
    }

    private File[] getAllSubFolders() {
        File rootFolder = Paths.get(Normalizer.normalize(baseDir, Normalizer.Form.NFKC)).toFile();
        if (rootFolder.exists() && rootFolder.isDirectory()) {
            // listFiles returns null when the folder cannot be read. The callers'
            // ArrayUtils.isEmpty treats null the same as an empty array.
            return rootFolder.listFiles(File::isDirectory);
        } else {
            return new File[0];
        }
    }

    /**
     * Returns "name-version" only when the desc map holds both keys; the values are joined through
     * string conversion. A read failure is logged at warn and returns "", just like a missing
     * file.
     */
    private String loadPkgNameFromDesc(File subFolder) {
        File file = new File(subFolder, DESC_FILE);
        if (file.isFile() && file.exists()) {
            try {
                Map<String, Object> desc = JsonUtil.mapFromString(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
                if (MapUtils.isNotEmpty(desc) && desc.containsKey(NAME) && desc.containsKey(VERSION)) {
                    return desc.get(NAME) + "-" + desc.get(VERSION);
                }
            } catch (IOException e) {
                LOGGER.warn("load desc file from {} failed", subFolder.getName());
            }
        }
        return "";
    }

    /**
     * 获取所有资源包 格式为：name: folder
     */
    public Map<String, String> getAllPackages() {
        File[] subFolders = getAllSubFolders();
        if (ArrayUtils.isEmpty(subFolders)) {
            return Collections.emptyMap();
        }
        Map<String, String> packages = new HashMap<>();
        for (File subFolder : subFolders) {
            String pkgName = loadPkgNameFromDesc(subFolder);
            if (StringUtils.isNotEmpty(pkgName)) {
                packages.put(pkgName, subFolder.getName());
            }
        }
        return packages;
    }
}
