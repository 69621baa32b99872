/*
 * Reads package files straight from a folder on disk on every call, holding nothing in memory.
 * Existence checks, text loads and folder listings each join the relative name to folderPath.
 * Folder listing recurses through subdirectories with a stack of directory names that forms the
 * key prefix for each file found. Options are only recorded in a set for checkOption.
 */
package com.huawei.dsoe.loader;

import com.google.common.collect.Maps;
import com.huawei.dsoe.metamodel.ModelLoaderOption;
import com.huawei.dsoe.pkgloader.PackageFileLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 已下载的csar,使用文件夹主动load，文件尚未缓存
 */
public class FolderCsarFileLoader implements PackageFileLoader {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(FolderCsarFileLoader.class);
    protected final String packageName;
    protected final String folderPath;

    private final Set<ModelLoaderOption> loaderOptionSet = new HashSet<>();

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getPackageLocalRootDir() {
        return this.folderPath;
    }

    public void loadFilesToCache() {
        /**
         * 文件未缓存到内存，是从文件中读取数据
         */
        return;
    }

    @Override
    public boolean isFileExist(String fileName) {
        // Checks the joined path as given; unlike loadFile it applies no Unicode normalization.
        String fullFileName = String.format(Locale.ENGLISH, "%s/%s", folderPath, fileName);
        File file = new File(fullFileName);
        return file.exists();
    }

    @Override
    public String loadFile(String fileName) throws IOException {
        String fullFileName = String.format(Locale.ENGLISH, "%s/%s", folderPath, fileName);
        // NFKC normalization is applied to the whole joined path before it is opened.
        fullFileName = Normalizer.normalize(fullFileName, Normalizer.Form.NFKC);
        try (InputStream inputStream = Files.newInputStream(Paths.get(fullFileName))) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException ioErr) {
            // The failure is logged with the package name and then rethrown, so the caller still
            // gets the IOException.
            LOGGER.warn("load file failed:{}, {} ", packageName, fileName);
            throw ioErr;
        }
    }


    @Override
    public Map<String, byte[]> getFolderContents(String folderName, boolean includeSubDir) {
        Stack<String> folderNamePath = new Stack<>();
        File currFolder;
        // A null folder lists the root with an empty stack, so keys are bare file names; otherwise
        // folderName becomes the first prefix element.
        if (folderName == null) {
            currFolder = new File(folderPath);
        } else {
            currFolder = new File(folderPath, folderName);
            folderNamePath.push(folderName);
        }
        return getFolderContents(currFolder, folderNamePath, includeSubDir);
    }

    private Map<String, byte[]> getFolderContents(File folderFile, Stack<String> folderNamePath,
            boolean includeSubDir) {
        // Returns null, not an empty map, for a missing folder, an empty folder, or when listFiles
        // gives null (not a directory or an I/O error); callers must check for null.
        if (!folderFile.exists()) {
            return null;
        }

        File[] allFiles = folderFile.listFiles();
        if (null == allFiles || 0 == allFiles.length) {
            return null;
        }

        Map<String, byte[]> folderContentMap = Maps.newHashMap();
        for (File oneFile : allFiles) {
            if (oneFile.isDirectory()) {
                if (includeSubDir) {
                    // Pushed before recursing and popped after, so the stack always mirrors the
                    // current directory: folder "a" with subdirectory "b" yields key "a/b/x.yaml".
                    folderNamePath.push(oneFile.getName());
                    Map<String, byte[]> subDirFolderMap = getFolderContents(oneFile, folderNamePath, includeSubDir);
                    if (null != subDirFolderMap) {
                        folderContentMap.putAll(subDirFolderMap);
                    }
                    folderNamePath.pop();
                }
                // Subdirectories are skipped entirely when includeSubDir is false.
                continue;
            }
            try (InputStream inputStream = Files.newInputStream(oneFile.toPath());
                    ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                IOUtils.copy(inputStream, output);
                folderContentMap.put(constructFolderPath(folderNamePath) + oneFile.getName(), output.toByteArray());
            } catch (IOException ioErr) {
                // An unreadable file is logged and left out; the rest of the folder is still
                // returned.
                LOGGER.warn("readFileToByteArray failed : {}/{}", constructFolderPath(folderNamePath), oneFile.getName());
            }
        }
        return folderContentMap;
    }

    /**
     * Stack.forEach runs bottom to top, so the prefix reads outermost first: [a, b] gives "a/b/",
     * and an empty stack gives "".
     */
    private String constructFolderPath(Stack<String> folderNamePath) {
        StringBuilder folderPathBuilder = new StringBuilder();
        folderNamePath.forEach(folderName -> {
            folderPathBuilder.append(folderName);
            folderPathBuilder.append('/');
        });
        return folderPathBuilder.toString();
    }

    @Override
    public void setOption(ModelLoaderOption item) {
        loaderOptionSet.add(item);
    }

    public boolean checkOption(ModelLoaderOption item) {
        return loaderOptionSet.contains(item);
    }

    public FolderCsarFileLoader(String packageName, String folderPath) {
        this.packageName = packageName;
        this.folderPath = folderPath;
    }
}
