/*
 * Names the three kinds of package content, each tied to a folder name (action, model or rules)
 * that getFolder returns.
 */
package com.huawei.dsoe.eca.handle.processor;

public enum PackageFileType {
    /**
     * action
     */
    ACTION("action"),
    /**
     * model
     */
    MODEL("model"),
    /**
     * rules
     */
    RULES("rules");

    private final String folder;

    PackageFileType(String folder) {
        this.folder = folder;
    }

    /**
     * getFolder
     *
     * @return String
     */
    public String getFolder() {
        return this.folder;
    }
}
