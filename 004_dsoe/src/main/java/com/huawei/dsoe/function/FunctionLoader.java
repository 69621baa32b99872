/*
 * Discovers Function implementations through java.util.ServiceLoader once and copies them into
 * each caller's map. loadRegisteredFunctions triggers the lazy load on first use. loadFromConfig
 * repeats the null check inside the synchronized method, so concurrent first callers load only
 * once. Implementations are keyed by getName(); on a duplicate name the first one found is kept
 * and an error is logged.
 */
package com.huawei.dsoe.function;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FunctionLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(FunctionLoader.class);
    private static volatile Map<String, Function> registerdFunctions;

    private FunctionLoader() {
    }

    public static int loadRegisteredFunctions(Map<String, Function> funcSet) {
        if (registerdFunctions == null) {
            loadFromConfig();
        }
        // putAll overwrites any entry in funcSet that has the same name. The returned count is the
        // registry size, not the number of new entries.
        funcSet.putAll(registerdFunctions);
        return registerdFunctions.size();
    }

    private static synchronized void loadFromConfig() {
        if (registerdFunctions == null) {
            Map<String, Function> temp = new HashMap<>();
            ServiceLoader<Function> loader = ServiceLoader.load(Function.class);
            for (Function f : loader) {
                Function exist = temp.get(f.getName());
                if (exist == null) {
                    temp.put(f.getName(), f);
                } else {
                    LOGGER.error(String.format(Locale.ENGLISH, "there are more than one implementation for function %s, using %s", f.getName(), exist.getClass().getName()));
                }
            }
            // The map is assigned only once it is fully built, so through the volatile field
            // readers never see a partly filled map.
            registerdFunctions = temp;
        }
    }
}
