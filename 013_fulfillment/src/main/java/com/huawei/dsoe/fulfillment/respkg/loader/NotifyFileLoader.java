/*
 * Reads _notify.yaml files as a YAML mapping from template name to template map, and merges the
 * non-empty templates into the package's notify-file map. Parse and type errors go to the error
 * collector instead of being thrown. Loading therefore continues, and ResFileLoaderMgr fails the
 * package later when it checks the collected errors.
 */
package com.huawei.dsoe.fulfillment.respkg.loader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.util.yaml.YamlUtil;
import com.huawei.dsoe.fulfillment.respkg.model.ResourcePkg;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 文件名: NotifyFileLoader
 * 功能: _notify.yaml
 */
public class NotifyFileLoader extends ResFileLoader {
    private static final String SUFFIX = "_notify.yaml";

    public NotifyFileLoader(ResourcePkg resourcePkg) {
        super(resourcePkg);
    }

    @Override
    public String getFileSuffix() {
        return SUFFIX;
    }

    @Override
    public void load(String fileName, byte[] fileContent, JsonPathErrorCollector error) throws ServiceException {
        String content = getContentAsString(fileContent);
        if (StringUtils.isBlank(content)) {
            return;
        }

        Map<String, Map<String, Object>> notifyTemplates = parseNotifyTpl(content, error);

        // Nothing is merged for a file that yields no usable templates.
        if (MapUtils.isNotEmpty(notifyTemplates)) {
            getResourcePkg().getNotifyFile().putAll(notifyTemplates);
        }
    }

    private Map<String, Map<String, Object>> parseNotifyTpl(String content, JsonPathErrorCollector error) {
        Map<String, Map<String, Object>> templates = new HashMap<>();
        try {
            Map<String, Object> contentMap =
                CastUtil.castMap(YamlUtil.getMapper().readerFor(Map.class).readValue(content));
            for (Map.Entry<String, Object> entry : contentMap.entrySet()) {
                Map<String, Object> template = CastUtil.castMap(entry.getValue());
                // Entries whose template is null or an empty map are skipped.
                if (MapUtils.isEmpty(template)) {
                    continue;
                }
                templates.put(entry.getKey(), template);
            }
        } catch (IOException | ClassCastException ex) {
            // Templates parsed before the failure are still returned, so part of a file can be
            // merged while its error is recorded.
            error.reportError(String.format(Locale.ENGLISH, "parse notify template failed : %s", ex.toString()));
        }
        return templates;
    }
}
