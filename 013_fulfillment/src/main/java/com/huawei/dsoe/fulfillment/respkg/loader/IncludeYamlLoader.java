/*
 * Pulls shared YAML files out of a package's file map before per-file loading runs. Each name
 * ending in .yaml that matches none of the excluded suffixes is parsed into a generic object tree,
 * collected by file name, and then removed from the input map. ResFileLoaderMgr passes its
 * loaders' suffixes as excludeTypes, so only YAML that no suffixed loader claims becomes include
 * content. Any parse failure stops the whole separation with a ServiceException.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.common.util.yaml.YamlUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件名: IncludeYamlLoader
 * 功能: include yaml loader
 */
public final class IncludeYamlLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(IncludeYamlLoader.class);

    private static final String YAML_FILE = ".yaml";

    private IncludeYamlLoader() {
    }

    /**
     * This method changes contentMap: the taken entries are removed, so later passes over the map
     * no longer see them. A blank file is kept with a null value. For example, with excludeTypes
     * {_notify.yaml}, a/common.yaml is taken and a/x_notify.yaml stays.
     */
    public static Map<String, Object> separateIncludeYaml(Map<String, byte[]> contentMap, Set<String> excludeTypes)
        throws ServiceException {
        Map<String, Object> includeFiles = new HashMap<>();

        for (Map.Entry<String, byte[]> entry : contentMap.entrySet()) {
            String fileName = entry.getKey();
            if (!isIncludeYaml(fileName, excludeTypes)) {
                continue;
            }
            byte[] byteContent = CastUtil.castModel(entry.getValue());
            String content = new String(byteContent, StandardCharsets.UTF_8);
            Object obj = transContentToObj(fileName, content);
            includeFiles.put(fileName, obj);
        }

        // Removal happens after the loop because removing entries inside the entrySet iteration
        // would break that iteration.
        includeFiles.keySet().forEach(file -> {
            byte[] bs = contentMap.remove(file);
        });
        return includeFiles;
    }

    private static boolean isIncludeYaml(String fileName, Set<String> excludeTypes) {
        return StringUtils.endsWith(fileName, YAML_FILE)
            && excludeTypes.stream().noneMatch(type -> StringUtils.endsWith(fileName, type));
    }

    private static Object transContentToObj(String fileName, String content) throws ServiceException {
        try {
            if (StringUtils.isBlank(content)) {
                return null;
            }
            return YamlUtil.getMapper().readerFor(Object.class).readValue(content);
        } catch (IOException e) {
            LOGGER.error("transform content to Object failed. {}", fileName, e);
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
        }
    }
}
