/*
 * Serves package files from an in-memory map of relative path to bytes, which subclasses fill
 * through the protected templateFiles field. Existence checks, text loads and folder listings all
 * read only that map and never touch disk. Loader options are gathered in a set that checkOption
 * queries.
 */
package com.huawei.dsoe.loader;

import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.pkgloader.PackageFileLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CachedFileLoader implements PackageFileLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(CachedFileLoader.class);
    protected final String packageName;
    /**
     * Concurrent map keyed by relative path inside the package; subclasses populate it, and every
     * read method here depends on its keys using '/' separators.
     */
    protected final Map<String, byte[]> templateFiles = Maps.newConcurrentMap();
    private final Set<ModelLoaderOption> loaderOptionSet = new HashSet<>();

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * 已下载的csar缓存了所有文件内容，所以isFileExist判断输入的filepath是否在缓冲中
     */
    @Override
    public boolean isFileExist(String fileName) {
        return templateFiles.containsKey(fileName);
    }

    @Override
    public String loadFile(String filename) throws IOException {
        // The key is checked before get so that a missing file raises IOException instead of
        // passing null to the String constructor.
        if (!templateFiles.containsKey(filename)) {
            LOGGER.warn("load file failed : {}, {}, file does not exist.", packageName, filename);
            throw new IOException(String.format(Locale.ENGLISH, "file %s not exist.", filename));
        }
        return new String(templateFiles.get(filename), Charsets.UTF_8);
    }

    @Override
    public Map<String, byte[]> getFolderContents(String folderName, boolean includeSubDir) {
        // The trailing slash keeps folder "conf" from matching a key such as "config/a.yaml".
        String tempStr = folderName + "/";
        Map<String, byte[]> jarOrClassContentMap = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : templateFiles.entrySet()) {
            if (entry.getKey().startsWith(tempStr)) {
                if (includeSubDir) {
                    jarOrClassContentMap.put(entry.getKey(), entry.getValue());
                } else {
                    // Without subdirectories a key counts only if no further slash follows the
                    // prefix: for folder "a", "a/x.yaml" is kept and "a/b/x.yaml" is dropped.
                    if (!(entry.getKey().indexOf("/", tempStr.length()) >= 0)) {
                        jarOrClassContentMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return jarOrClassContentMap;
    }

    @Override
    public void setOption(ModelLoaderOption item) {
        loaderOptionSet.add(item);
    }

    public boolean checkOption(ModelLoaderOption item) {
        return loaderOptionSet.contains(item);
    }

    public CachedFileLoader(String packageName) {
        this.packageName = packageName;
    }
}
