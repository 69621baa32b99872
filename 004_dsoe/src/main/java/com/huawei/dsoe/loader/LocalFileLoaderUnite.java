/*
 * Picks a file loader for a package kept under a base directory. The package name is appended to
 * the base path and NFKC-normalized. A path that canonicalizes outside the base gets a
 * NotFoundFileLoader, a directory gets a FolderCsarFileLoader, and anything else gets a
 * SingleTemplateFileLoader.
 */
package com.huawei.dsoe.loader;

import com.huawei.dsoe.pkgloader.PackageFileLoader;
import com.huawei.dsoe.pkgloader.PackageFileLoaderUnite;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Locale;

/**
 * unite of all datasources of CSARs on local disk
 */
public class LocalFileLoaderUnite extends PackageFileLoaderUnite {

    private final String baseDir;

    /**
     * constructor
     */
    public LocalFileLoaderUnite(String baseDir) {
        // With a null base the empty string is used, so "pkg" resolves to "/pkg" at the filesystem
        // root.
        if (baseDir == null) {
            this.baseDir = "";
        } else {
            this.baseDir = baseDir;
        }
    }

    @Override
    protected PackageFileLoader createFileLoader(String packageName, String defId) {
        // check whether the package is a folder
        String folderPath = String.format(Locale.ENGLISH, "%s/%s", baseDir, packageName);
        String normalizePath = Normalizer.normalize(folderPath, Normalizer.Form.NFKC);
        File file = Paths.get(normalizePath).toFile();
        if (!isInsideBaseDir(file)) {
            return new NotFoundFileLoader(packageName);
        }

        if (file.isDirectory()) {
            return new FolderCsarFileLoader(packageName, folderPath);
        }

        return new SingleTemplateFileLoader(baseDir, packageName);
    }

    private boolean isInsideBaseDir(File file) {
        String basePath = Normalizer.normalize(String.format(Locale.ENGLISH, "%s/", baseDir), Normalizer.Form.NFKC);
        try {
            File baseFolder = Paths.get(basePath).toFile().getCanonicalFile();
            // Path.startsWith compares whole name elements, so base /data does not contain
            // /database. An IOException while resolving counts as outside.
            return file.getCanonicalFile().toPath().startsWith(baseFolder.toPath());
        } catch (IOException e) {
            return false;
        }
    }
}
