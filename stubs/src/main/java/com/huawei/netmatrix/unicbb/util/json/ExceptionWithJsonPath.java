/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath, written
 * from its callers in this project. A checked error that carries the JSON path where it happened: string
 * locators read ".name", numbers "[idx]", and addLocator puts an outer locator in front of the path.
 */
package com.huawei.netmatrix.unicbb.util.json;

public class ExceptionWithJsonPath extends Exception {
    private static final long serialVersionUID = 3410985212458721201L;

    private String locator = "";

    public ExceptionWithJsonPath(String message) {
        super(message);
    }

    public ExceptionWithJsonPath(int index, String message) {
        super(message);
        addLocator(index);
    }

    public ExceptionWithJsonPath(String name, String message) {
        super(message);
        addLocator(name);
    }

    /**
     * An error at the named locator, with the cause's message.
     */
    public ExceptionWithJsonPath(String name, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        addLocator(name);
    }

    public ExceptionWithJsonPath(Throwable cause, String message) {
        super(message, cause);
    }

    /**
     * Puts the locator in front of the current path and returns this exception.
     */
    public ExceptionWithJsonPath addLocator(Object loc) {
        if (loc == null) {
            return this;
        }
        String prefix;
        if (loc instanceof String) {
            String name = (String) loc;
            if (name.isEmpty() || name.startsWith(".") || name.startsWith("[")) {
                prefix = name;
            } else {
                prefix = "." + name;
            }
        } else {
            prefix = "[" + loc + "]";
        }
        locator = prefix + locator;
        return this;
    }

    public String getLocator() {
        return locator;
    }
}
