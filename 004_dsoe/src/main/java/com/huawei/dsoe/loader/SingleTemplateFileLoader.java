package com.huawei.dsoe.loader;

import java.util.Map;

/**
 * The file loader for single yaml file.
 */
public class SingleTemplateFileLoader extends FolderCsarFileLoader {

    /**
     * constructor
     */
    public SingleTemplateFileLoader(String baseDir, String packageName) {
        // baseDir is the folder path here, so the package name is the template's file name inside
        // baseDir.
        super(packageName, baseDir);
    }

    /**
     * check whether the file exists in package
     *
     * @return true for existing and false for not existing.
     */
    @Override
    public boolean isFileExist(String fileName) {
        // Only the package's own file is reported as present.
        return fileName.equals(packageName);
    }

    @Override
    public Map<String, byte[]> getFolderContents(String folderName, boolean includeSubDir) {
        // not supported.
        return null;
    }
}
