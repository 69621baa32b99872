/*
 * Registry of expression parsers by format name and action-template parsers by type name. A lazily
 * created singleton fills both maps once from ServiceLoader providers. It keeps the first provider
 * per name and logs later duplicates. Afterwards the built-in parser is put under "none",
 * replacing any provider that uses that name. register adds or replaces entries later, and the
 * getters return null for unknown names.
 */
package com.huawei.dsoe.respkg.loader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourcePkgExtensionLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourcePkgExtensionLoader.class);
    /**
     * Filled by the load methods in the constructor, after which register writes to the same map
     * the getters read.
     */
    private Map<String, DefaultExpressionParser> registerExpression;
    private Map<String, ActionTemplateParser> registerActionTemplate;

    /**
     * Package-private: outside code uses getInstance, while code in this package can still build
     * separate instances, each with its own maps.
     */
    ResourcePkgExtensionLoader() {
        loadExpressionFromConfig();
        loadActionTemplateFromConfig();
    }

    /**
     * The holder class is initialised on the first call, so INSTANCE is created once and only when
     * first needed.
     */
    public static ResourcePkgExtensionLoader getInstance() {
        return LazyHolder.INSTANCE;
    }

    public DefaultExpressionParser getExpressionParser(String formatName) {
        return registerExpression.get(formatName);
    }

    public ActionTemplateParser getActionTemplateParser(String typeName) {
        return registerActionTemplate.get(typeName);
    }

    /**
     * Null parsers and blank names are ignored. A name already present is replaced, unlike service
     * loading, where the first provider wins.
     */
    public void register(DefaultExpressionParser parser) {
        if (parser == null || StringUtils.isBlank(parser.getFormatName())) {
            return;
        }
        registerExpression.put(parser.getFormatName(), parser);
    }

    public void register(ActionTemplateParser parser) {
        if (parser == null || StringUtils.isBlank(parser.getTypeName())) {
            return;
        }
        registerActionTemplate.put(parser.getTypeName(), parser);
    }

    private void loadExpressionFromConfig() {
        // The null check turns a second call into a no-op; the constructor makes the only call.
        if (registerExpression == null) {
            Map<String, DefaultExpressionParser> temp = new HashMap<>();
            ServiceLoader<DefaultExpressionParser> loader = ServiceLoader.load(DefaultExpressionParser.class);
            for (DefaultExpressionParser parser : loader) {
                // Example: if providers A and B both report format "x", A is kept and the error
                // names A's class.
                DefaultExpressionParser exist = temp.get(parser.getFormatName());
                if (exist == null) {
                    temp.put(parser.getFormatName(), parser);
                    continue;
                }

                LOGGER.error(String.format(Locale.ENGLISH, "there are more than one parser for express %s, using %s",
                    parser.getFormatName(), exist.getClass().getName()));
            }

            // Put after the loop, so "none" always maps to the plain parser, even if a provider
            // claimed that name.
            DefaultExpressionParser defaultParser = new DefaultExpressionParser();
            temp.put(defaultParser.getFormatName(), defaultParser);
            registerExpression = temp;
        }
    }

    private void loadActionTemplateFromConfig() {
        // Same first-wins loading as for expression parsers, keyed by getTypeName; the built-in
        // ActionTemplateParser is added last under "none".
        if (registerActionTemplate == null) {
            Map<String, ActionTemplateParser> temp = new HashMap<>();
            ServiceLoader<ActionTemplateParser> loader = ServiceLoader.load(ActionTemplateParser.class);
            for (ActionTemplateParser parser : loader) {
                ActionTemplateParser exist = temp.get(parser.getTypeName());
                if (exist == null) {
                    temp.put(parser.getTypeName(), parser);
                    continue;
                }

                LOGGER.error(String.format(Locale.ENGLISH, "there are more than one parser for express %s, using %s",
                    parser.getTypeName(), exist.getClass().getName()));
            }

            ActionTemplateParser defaultParser = new ActionTemplateParser();
            temp.put(defaultParser.getTypeName(), defaultParser);
            registerActionTemplate = temp;
        }
    }

    /**
     * Holder whose static field is created during class initialisation, which the JVM runs once.
     */
    private static class LazyHolder {
        private static final ResourcePkgExtensionLoader INSTANCE = new ResourcePkgExtensionLoader();
    }
}
