/*
 * Collects the raw bytes of package files ending in .class or .jar into one map keyed by file
 * name. A .jar entry overwrites a .class entry that has the same key.
 */
package com.huawei.dsoe.respkg.loader;

import java.util.Map;

/**
 * java代码加载模块
 */
final class JavaCodeParser {
    private static final String CLASS_SUFFIX = ".class";
    private static final String JAR_SUFFIX = ".jar";

    private JavaCodeParser() {
    }

    /**
     * 返回以文件名进行分组的包含所有java文件的class数据
     */
    static Map<String, byte[]> parseJavaCode(ResourcePkgLoader pkgLoader) {
        Map<String, byte[]> byFileName = pkgLoader.filterRawFile(CLASS_SUFFIX);
        // Adds the jar files into the map that was returned for class files.
        byFileName.putAll(pkgLoader.filterRawFile(JAR_SUFFIX));
        return byFileName;
    }
}
