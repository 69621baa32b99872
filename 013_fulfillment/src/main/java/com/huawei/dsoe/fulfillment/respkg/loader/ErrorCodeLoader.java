/*
 * Parses files ending in errorcode.properties into java.util.Properties and stores each one under
 * its file name in the resource package's error-code map. Blank content is skipped. A read failure
 * is logged, and the Properties object is stored anyway instead of throwing.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件名: ErrorCodeLoader
 * 功能: errorcode.properties
 */
public class ErrorCodeLoader extends ResFileLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorCodeLoader.class);

    private static final String SUFFIX = "errorcode.properties";

    public ErrorCodeLoader(ResourcePkg resourcePkg) {
        super(resourcePkg);
    }

    @Override
    public String getFileSuffix() {
        return SUFFIX;
    }

    @Override
    public void load(String fileName, byte[] fileContent, JsonPathErrorCollector error) {
        String content = getContentAsString(fileContent);
        if (StringUtils.isBlank(content)) {
            return;
        }

        Properties properties = loadPropertiesFile(fileName, content);

        // The key is the full file name, not a resource name, so each error-code file keeps its
        // own set of properties.
        getResourcePkg().getErrorCode().put(fileName, properties);
    }

    private Properties loadPropertiesFile(String fileName, String content) {
        Properties properties = new Properties();
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))) {
            properties.load(inputStream);
        } catch (IOException e) {
            // The failure is only logged, so the caller still receives a Properties object,
            // possibly empty.
            LOGGER.error("loadProperties failed. fileName: {}, {}", fileName, ExceptionUtil.getCallStack(e));
        }
        return properties;
    }

}
