package com.huawei.dsoe.ruleengine.rule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the ActionDefs of one package, keyed by name; name appears only in log messages.
 */
final class ExKnowledgePackage {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExKnowledgePackage.class);

    private final String name;

    private final Map<String, ActionDef> actions = new ConcurrentHashMap<>();

    /**
     * <p>clear.</p>
     */
    void clear() {
        actions.clear();
    }

    /**
     * <p>addActionDef.</p>
     *
     * @param def a {@link ActionDef} object.
     */
    void addActionDef(ActionDef def) {
        // A duplicate name replaces the earlier def. It is logged, not rejected.
        ActionDef exist = actions.get(def.getName());
        if (exist == null) {
            actions.put(def.getName(), def);
        } else {
            LOGGER.warn("Operation redefined: {} in package {}", def.getName(), name);
            actions.put(def.getName(), def);
        }
    }

    /**
     * <p>getActionDef.</p>
     *
     * @param defName a {@link java.lang.String} object.
     * @return a {@link ActionDef} object.
     */
    ActionDef getActionDef(String defName) {
        // This check is needed because ConcurrentHashMap.get throws on a null key.
        if (defName == null) {
            return null;
        }

        return actions.get(defName);
    }

    /**
     * <p>Constructor for ExKnowledgePackage.</p>
     *
     * @param name a {@link java.lang.String} object.
     */
    ExKnowledgePackage(String name) {
        this.name = name;
    }
}
