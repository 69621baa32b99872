/*
 * Builds notify templates from package YAML files ending in _notify.yaml. Each file maps notify
 * names to objects whose nodeProperties and nodeAttributes values are parsed as expressions with
 * the package's expression parser. Results are grouped by file name and then notify name. Files
 * that are null, not maps or without any valid entry are left out, and entries that are not
 * objects are reported and skipped. The package loader itself acts as the error collector, with
 * file and notify names pushed as locators.
 */
package com.huawei.dsoe.respkg.loader;

import com.huawei.dsoe.respkg.model.NotifyTemplate;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * 订阅表达式解析模块
 */
final class NotifyTplParser {
    private static final String RESOURCE_NOTIFY_SUFFIX = "_notify.yaml";
    // notify模版中的key名
    private static final String NODE_PROPERTIES = "nodeProperties";
    private static final String NODE_ATTRIBUTES = "nodeAttributes";

    private NotifyTplParser() {
    }

    /**
     * 返回以资源模板文件名进行分组的订阅表达式模板
     */
    static Map<String, Map<String, NotifyTemplate>> parseNotifyTpl(ResourcePkgLoader pkgLoader) {
        Map<String, Map<String, NotifyTemplate>> byFileName = new HashMap<>();
        Map<String, Object> notifyFiles = pkgLoader.filterYamlFile(RESOURCE_NOTIFY_SUFFIX);
        for (Map.Entry<String, Object> eachFile : notifyFiles.entrySet()) {
            String fileName = eachFile.getKey();
            pkgLoader.pushLocator(fileName);
            // pkgLoader is passed as the JsonPathErrorCollector, so errors inside the file are
            // located under its name.
            Map<String, NotifyTemplate> byNotifyName = parseNotifyTplFile(pkgLoader, pkgLoader.getExprParser(), eachFile.getValue());
            pkgLoader.popLocator();
            // Dropping null and empty results means every stored file holds at least one notify.
            if (byNotifyName != null && !byNotifyName.isEmpty()) {
                byFileName.put(fileName, byNotifyName);
            }
        }
        return byFileName;
    }

    private static Map<String, NotifyTemplate> parseNotifyTplFile(JsonPathErrorCollector error,
                                                                  ExpressionParserWithCfg parser,
                                                                  Object content) {
        // Null content is skipped without an error, unlike a non-map value, which is reported.
        if (content == null) {
            return null;
        }

        if (content instanceof Map<?, ?>) {
            Map<?, ?> mapContent = (Map<?, ?>) content;
            Map<String, NotifyTemplate> byNotifyName = new HashMap<>();
            for (Map.Entry<?, ?> eachNotify : mapContent.entrySet()) {
                // Keys are cast to String, so notify names must be strings in the YAML.
                String notifyName = (String) eachNotify.getKey();
                error.pushLocator(notifyName);
                NotifyTemplate notifyTpl = parseNotify(error, parser, eachNotify.getValue());
                error.popLocator();
                if (notifyTpl != null) {
                    byNotifyName.put(notifyName, notifyTpl);
                }
            }
            return byNotifyName;
        } else {
            error.reportError("notify template file must be map.");
            return null;
        }
    }

    /**
     * Both keys are optional: an object with neither still yields a template with two null
     * expressions. Unknown keys are not checked here.
     */
    private static NotifyTemplate parseNotify(JsonPathErrorCollector error, ExpressionParserWithCfg parser, Object content) {
        if (content instanceof Map<?, ?>) {
            Map<?, ?> mapContent = (Map<?, ?>) content;
            NotifyTemplate tpl = new NotifyTemplate();
            tpl.setNodeProperties(parser.parseExpr(error, mapContent, NODE_PROPERTIES));
            tpl.setNodeAttributes(parser.parseExpr(error, mapContent, NODE_ATTRIBUTES));
            return tpl;
        } else {
            error.reportError("should be object, key is nodeProperties and nodeAttributes.");
            return null;
        }
    }
}
