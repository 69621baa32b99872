/*
 * Walks a nested template of maps, lists and strings and records which strings refer to defined
 * variables. Map keys and list indexes are pushed onto the error collector while descending, so
 * each warning carries the location of the string it concerns. Results accumulate in usedVar
 * across calls to find, and getUsedVar hands out that same map.
 */
package com.huawei.dsoe.ruleengine.drools;

import com.huawei.dsoe.ruleengine.util.JsonPathErrorCollector;
import com.huawei.dsoe.ruleengine.util.VariablePathCompiler;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class FindVarInTemplate {

    private final Collection<String> definedVar;

    /**
     * Keys are references as written; the value is null for a bare defined name and the compiled
     * path for a reference with a path, e.g. with "$a" defined, "$a.b" records "$a" -> null and
     * "$a.b" -> its path.
     */
    private final Map<String, List<Object>> usedVar = new HashMap<>();

    void find(Object tpl, JsonPathErrorCollector errors) {
        if (tpl instanceof Map) {
            Map<?, ?> mapTpl = (Map<?, ?>) tpl;
            for (Map.Entry<?, ?> entry : mapTpl.entrySet()) {
                // Map keys must be Strings for this cast.
                errors.pushLocator((String) entry.getKey());
                find(entry.getValue(), errors);
                errors.popLocator();
            }

        } else if (tpl instanceof List) {
            List<?> listTpl = (List<?>) tpl;
            int idx = 0;
            for (Object item : listTpl) {
                errors.pushLocator(idx++);
                find(item, errors);
                errors.popLocator();
            }
        } else if (tpl instanceof String) {
            checkVarName((String) tpl, errors);
        }
    }

    Map<String, List<Object>> getUsedVar() {
        return usedVar;
    }

    private void checkVarName(String tpl, JsonPathErrorCollector errors) {
        if (!tpl.startsWith("$")) {
            return;
        }
        // Only good references are cached, so an undefined or malformed one warns again at each
        // place it occurs.
        if (usedVar.containsKey(tpl)) {
            return;
        }
        if (definedVar.contains(tpl)) {
            usedVar.put(tpl, null);
            return;
        }
        for (String defined : definedVar) {
            if (tpl.startsWith(defined)) {
                // The exact match returned above, so tpl is longer than defined here and the
                // character after it exists.
                char nextCh = tpl.charAt(defined.length());
                if (nextCh == '.' || nextCh == '[') {
                    VariablePathCompiler spc = new VariablePathCompiler();
                    List<Object> path = spc.compile(tpl);
                    if (spc.getError() == null) {
                        usedVar.put(defined, null);
                        usedVar.put(tpl, path);
                    } else {
                        errors.reportWarning(String.format(Locale.ENGLISH,
                                "%s seem to be variable, but %s.", tpl, spc.getError()));
                    }
                    // The first defined name followed by '.' or '[' ends the search. Any other
                    // defined name that only prefixes tpl, such as "$a" for "$ab", does not.
                    return;
                }
            }
        }
        errors.reportWarning(
                String.format(Locale.ENGLISH, "%s seem to be variable, but not defined.", tpl));
    }

    FindVarInTemplate(Collection<String> definedVar) {
        this.definedVar = definedVar;
    }

}
