/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the service-address settings, read once from a JSON file - a list of {"uri": "<uri prefix>", "type":
 * "sia"|"iam"} - named by the system property "tokenhelper.service.url.config" or the environment
 * variable SERVICE_URL_CONFIG (default: <app root>/conf/service_url_config.json). A uri belongs to the
 * entry with the longest matching prefix.
 */
package com.huawei.cloudsop.common.tokenhelper.jwt;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.cloudsop.common.tokenhelper.util.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.Settings;

public final class ServiceUrlConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceUrlConfig.class);

    private static final String FILE_PROPERTY = "tokenhelper.service.url.config";

    private static final String FILE_ENV = "SERVICE_URL_CONFIG";

    private static final ServiceUrlConfig INSTANCE = new ServiceUrlConfig();

    private final List<ServiceConfig> configs;

    private ServiceUrlConfig() {
        this.configs = load();
    }

    public static ServiceUrlConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The settings of the service the uri belongs to, or null.
     */
    public ServiceConfig getUrlInfo(String uri) {
        if (uri == null) {
            return null;
        }
        ServiceConfig found = null;
        for (ServiceConfig config : configs) {
            String prefix = config.getUri();
            if (prefix != null && uri.startsWith(prefix)
                && (found == null || prefix.length() > found.getUri().length())) {
                found = config;
            }
        }
        return found;
    }

    private static List<ServiceConfig> load() {
        String path = Settings.get(FILE_PROPERTY, FILE_ENV,
            DefaultEnvUtil.getAppRoot() + File.separator + "conf" + File.separator + "service_url_config.json");
        File file = new File(path);
        if (!file.isFile()) {
            LOGGER.warn("No service url config at {}", file.getAbsolutePath());
            return Collections.emptyList();
        }
        try {
            List<ServiceConfig> list = JsonUtil.unMarshal(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8), new TypeReference<List<ServiceConfig>>() {
                });
            return list == null ? Collections.emptyList() : list;
        } catch (IOException e) {
            LOGGER.error("Cannot read service url config {}", file.getAbsolutePath(), e);
            return Collections.emptyList();
        }
    }
}
