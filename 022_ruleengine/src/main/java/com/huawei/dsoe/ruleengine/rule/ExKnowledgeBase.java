package com.huawei.dsoe.ruleengine.rule;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide registry of ActionDef, keyed first by package and then by name.
 */
public final class ExKnowledgeBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExKnowledgeBase.class);

    private final Map<String, ExKnowledgePackage> allPackage = new ConcurrentHashMap<>();

    private ExKnowledgeBase() {

    }

    /**
     * <p>Getter for the field <code>instance</code>.</p>
     *
     * @return a {@link ExKnowledgeBase} object.
     */
    public static ExKnowledgeBase getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class defers creation to the first getInstance call. Class initialisation makes
     * that thread-safe without locks.
     */
    private static class LazyHolder {
        private static final ExKnowledgeBase INSTANCE = new ExKnowledgeBase();
    }

    /**
     * <p>clear.</p>
     */
    public void clear() {
        // Empties each package but keeps its entry. Unlike remove, it does not drop the key.
        for (ExKnowledgePackage pkg : allPackage.values()) {
            pkg.clear();
        }
    }

    /**
     * <p>remove.</p>
     *
     * @param pkg a {@link java.lang.String} object.
     */
    public void remove(String pkg) {
        // The lock makes get, clear and remove one step with respect to other remove calls
        // and to addActionDef.
        synchronized (this) {
            ExKnowledgePackage knowledgePackage = allPackage.get(pkg);
            if (knowledgePackage != null) {
                knowledgePackage.clear();
                allPackage.remove(pkg);

                LOGGER.warn("Remove actionDef in cache, pkg:{}.", pkg);
            }
        }
    }

    /**
     * <p>addActionDef.</p>
     *
     * @param def a {@link ActionDef} object.
     */
    public void addActionDef(ActionDef def) {
        if (def.getName() == null || def.getPkg() == null) {
            LOGGER.error("operation name or package is null.");
            return;
        }

        // computeIfAbsent creates the package atomically, so concurrent first adds to one package
        // share one instance.
        synchronized (this) {
            ExKnowledgePackage pkg = allPackage.computeIfAbsent(def.getPkg(), ExKnowledgePackage::new);

            pkg.addActionDef(def);
        }
    }

    /**
     * <p>getActionDef.</p>
     *
     * @param pkgName a {@link java.lang.String} object.
     * @param defName a {@link java.lang.String} object.
     * @return a {@link ActionDef} object.
     */
    public ActionDef getActionDef(String pkgName, String defName) {
        if (pkgName == null) {
            return null;
        }

        ExKnowledgePackage pkg = allPackage.get(pkgName);
        if (null != pkg) {
            return pkg.getActionDef(defName);
        }

        return null;
    }

    /**
     * 忽略pkg中的版本，按包名前缀匹配获取接口定义
     *
     * @param shortPkgName a {@link java.lang.String} object.
     * @param defName      a {@link java.lang.String} object.
     * @return a {@link ActionDef} object.
     */
    public ActionDef getActionDefIgnoreVer(String shortPkgName, String defName) {
        // Returns from the first key with this prefix whose package has defName.
        // Iteration order is unspecified, so with several versions defining it the match is arbitrary.
        for (Map.Entry<String, ExKnowledgePackage> entry : allPackage.entrySet()) {
            if (entry.getKey() != null && entry.getKey().startsWith(shortPkgName)) {
                ActionDef found = Optional.ofNullable(entry.getValue()).map(p -> p.getActionDef(defName)).orElse(null);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
