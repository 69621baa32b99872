/*
 * Builds JSON-path-like locators and collects one error message per location. Callers push a map
 * key or list index before descending and pop it afterwards, and reportError stores each message
 * under the path built from the stack. Strings render as ".key" and anything else as "[idx]", so
 * pushing "a", 0, "b" yields ".a[0].b".
 */
package com.huawei.dsoe.util;

import java.util.HashMap;
import java.util.Map;

public class JsonPathErrorCollector {
    private static final int MAX_LEVEL_OF_DATA = 64;

    /**
     * Beyond 64 levels, pushes still raise topStack without storing anything. Pops therefore stay
     * balanced, and paths show only the first 64 levels.
     */
    private final Object[] locatorStack = new Object[MAX_LEVEL_OF_DATA];
    private int topStack = -1;

    private Map<String, String> errors = new HashMap<>();

    public void resetLocator(String... args) {
        topStack = -1;
        for (String loc : args) {
            locatorStack[++topStack] = loc;
        }
    }

    public void pushLocator(Object loc) {
        if (++topStack < MAX_LEVEL_OF_DATA) {
            locatorStack[topStack] = loc;
        }
    }

    public void popLocator() {
        if (topStack >= 0) {
            --topStack;
        }
    }

    public void copyErrors(JsonPathErrorCollector other) {
        // The other collector's keys are full paths, but they go through the relative reportError,
        // so they land under this collector's current location.
        for (Map.Entry<String, String> entry : other.errors.entrySet()) {
            reportError(entry.getKey(), entry.getValue());
        }
    }

    public void reportAbsoluteError(String absLocator, String err) {
        errors.putIfAbsent(absLocator, err);
    }

    public void reportError(String err) {
        // putIfAbsent keeps the first message reported at a location.
        errors.putIfAbsent(getCurrentLoc(), err);
    }

    public void reportError(String loc, String message) {
        String absLocator = getCurrentLoc();
        if (loc != null && !loc.isEmpty()) {
            // At ".a", the locator "b" gives ".a.b", while "[2]" gives ".a[2]".
            if (loc.startsWith("[") || loc.startsWith(".")) {
                absLocator = absLocator.concat(loc);
            } else {
                absLocator = absLocator.concat(".").concat(loc);
            }
        }
        errors.putIfAbsent(absLocator, message);
    }

    public void reportError(int loc, String message) {
        pushLocator(loc);
        String absLocator = getCurrentLoc();
        popLocator();
        errors.putIfAbsent(absLocator, message);
    }

    public String getCurrentLoc() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= topStack && i < MAX_LEVEL_OF_DATA; ++i) {
            Object path = locatorStack[i];
            if (path instanceof String) {
                builder.append('.');
                builder.append(path);
            } else {
                builder.append('[');
                builder.append(path);
                builder.append(']');
            }
        }
        return builder.toString();
    }

    public Map<String, String> getErrors() {
        // Returns null when nothing was reported, otherwise the live map itself.
        return errors.isEmpty() ? null : errors;
    }

    public void clearErrors() {
        errors = new HashMap<>();
        topStack = -1;
    }

    public boolean startWith(String prex) {
        return topStack >= 0 && prex.equals(locatorStack[0]);
    }

    public Object getLocator(int idx) {
        return idx < MAX_LEVEL_OF_DATA ? locatorStack[idx] : null;
    }

    public int getTopStack() {
        return topStack;
    }
}
