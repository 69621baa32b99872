/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * loads a data-source settings file (key=value lines, java.util.Properties format) before the Spring
 * context is built. Each key becomes a system property unless one of that name is already set, so the
 * ${...} placeholders of the data-source bean definitions resolve to the file's values.
 */
package com.huawei.bsp.datasource.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public final class DbPoolConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(DbPoolConfig.class);

    private DbPoolConfig() {
    }

    /**
     * Reads the settings file; a missing or unreadable file is logged and leaves the settings as they are.
     */
    public static void initProperties(File configFile) {
        if (configFile == null || !configFile.isFile()) {
            LOGGER.error("Data source config file {} does not exist.", configFile);
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(configFile.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            LOGGER.error("Read data source config file {} failed.", configFile, e);
            return;
        }
        for (String key : properties.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, properties.getProperty(key).trim());
            }
        }
        LOGGER.info("Loaded {} data source settings from {}.", properties.size(), configFile);
    }
}
