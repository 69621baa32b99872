package com.huawei.dsoe.ruleengine.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Collects errors and warnings keyed by a JSON-path locator built from a stack of property names
 * and indexes.
 */
public class JsonPathErrorCollector {
    private final Stack<Object> locatorStack = new Stack<>();

    private Map<String, String> errors = new HashMap<>();

    private Map<String, String> warnings = new HashMap<>();

    /**
     * <p>resetLocator.</p>
     *
     * @param args a {@link java.lang.String} object.
     */
    public void resetLocator(String... args) {
        locatorStack.clear();
        for (String loc : args) {
            locatorStack.push(loc);
        }
    }

    /**
     * <p>pushLocator.</p>
     *
     * @param loc a {@link java.lang.String} object.
     */
    public void pushLocator(String loc) {
        locatorStack.push(loc);
    }

    /**
     * <p>pushLocator.</p>
     *
     * @param loc a int.
     */
    public void pushLocator(int loc) {
        locatorStack.push(loc);
    }

    /**
     * <p>popLocator.</p>
     */
    public void popLocator() {
        // Pushes and pops must pair; popping an empty stack throws EmptyStackException.
        this.locatorStack.pop();
    }

    /**
     * <p>reportError.</p>
     *
     * @param message a {@link java.lang.String} object.
     */
    public void reportError(String message) {
        // putIfAbsent keeps the first message per location and drops later ones.
        errors.putIfAbsent(getCurrentLoc(), message);
    }

    /**
     * <p>reportError.</p>
     *
     * @param loc     a {@link java.lang.String} object.
     * @param message a {@link java.lang.String} object.
     */
    public void reportError(String loc, String message) {
        String absLocator = getCurrentLoc();
        if (loc != null && !loc.isEmpty()) {
            // A relative loc is appended to the current locator. With .a, loc b gives .a.b and loc
            // [2] gives .a[2].
            if (loc.startsWith("[") || loc.startsWith(".")) {
                absLocator = absLocator.concat(loc);
            } else {
                absLocator = absLocator.concat(".").concat(loc);
            }
        }

        errors.putIfAbsent(absLocator, message);
    }

    /**
     * <p>reportError.</p>
     *
     * @param loc     a int.
     * @param message a {@link java.lang.String} object.
     */
    public void reportError(int loc, String message) {
        // Pushing and popping around the read leaves the stack as before, so the index appears
        // only in the key.
        this.pushLocator(loc);
        String absLocator = getCurrentLoc();
        this.popLocator();
        errors.putIfAbsent(absLocator, message);
    }

    /**
     * <p>reportWarning.</p>
     *
     * @param message a {@link java.lang.String} object.
     */
    public void reportWarning(String message) {
        warnings.putIfAbsent(getCurrentLoc(), message);
    }

    /**
     * 返回当前定位器所在json path位置
     * @return 返回json path
     */
    public String getCurrentLoc() {
        StringBuilder builder = new StringBuilder();
        // Iteration runs from bottom to top, so pushing a, 0, b renders .a[0].b. Non-String
        // entries are ints from pushLocator(int).
        for (Object path : locatorStack) {
            if (path instanceof String) {
                builder.append('.');
                builder.append(path);
            } else {
                builder.append('[');
                builder.append(((int) path));
                builder.append(']');
            }
        }

        return builder.toString();
    }

    /**
     * <p>hasErrors.</p>
     *
     * @return a boolean.
     */
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * <p>hasWarnings.</p>
     *
     * @return a boolean.
     */
    public boolean hasWarnings() {
        return !warnings.isEmpty();
    }

    /**
     * <p>Getter for the field <code>errors</code>.</p>
     *
     * @return a {@link java.util.Map} object.
     */
    public Map<String, String> getErrors() {
        // Returns null, not an empty map, when nothing was reported; otherwise it returns the
        // internal map itself.
        return errors.isEmpty() ? null : errors;
    }

    /**
     * <p>Getter for the field <code>warnings</code>.</p>
     *
     * @return a {@link java.util.Map} object.
     */
    public Map<String, String> getWarnings() {
        return warnings.isEmpty() ? null : warnings;
    }

    /**
     * <p>clear.</p>
     */
    public void clear() {
        // New maps are created rather than cleared, so maps already returned by getErrors keep
        // their content.
        this.errors = new HashMap<>();
        this.warnings = new HashMap<>();
        this.locatorStack.clear();
    }
}
