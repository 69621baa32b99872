/*
 * Reads every raw package file matching the errorcode.properties suffix as java.util.Properties,
 * keyed by file name. A file with null content, or one whose load throws IOException, is left out
 * of the result. For the IOException case, the message is reported with the file name as locator.
 */
package com.huawei.dsoe.respkg.loader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 错误码文件解析模块
 */
final class ErrorFileParser {
    private static final String ERROR_CODE_PROPERTIES_SUFFIX = "errorcode.properties";

    private ErrorFileParser() {
    }

    /**
     * 返回以每个错误码文件名进行分组的错误码map
     */
    static Map<String, Properties> parseErrorCode(ResourcePkgLoader pkgLoader) {
        Map<String, Properties> byFileName = new HashMap<>();
        Map<String, byte[]> errorCodeFiles = pkgLoader.filterRawFile(ERROR_CODE_PROPERTIES_SUFFIX);
        for (Map.Entry<String, byte[]> eachFile : errorCodeFiles.entrySet()) {
            // The locator is pushed per file so that a load error is reported against that file
            // name.
            pkgLoader.pushLocator(eachFile.getKey());
            Properties prop = loadPropertiesFile(pkgLoader, eachFile.getValue());
            pkgLoader.popLocator();
            if (prop != null) {
                byFileName.put(eachFile.getKey(), prop);
            }
        }
        return byFileName;
    }

    /**
     * Returns null in two cases: for null content without any report, and after reporting an
     * IOException. The caller skips both.
     */
    private static Properties loadPropertiesFile(ResourcePkgLoader pkgLoader, byte[] content) {
        if (content == null) {
            return null;
        }
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(content)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        } catch (IOException ex) {
            pkgLoader.reportError(ex.getMessage());
            return null;
        }
    }
}
