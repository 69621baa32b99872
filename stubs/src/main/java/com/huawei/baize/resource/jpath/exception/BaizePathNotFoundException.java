/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * thrown when a JSON path matches nothing in the data (or meets an array where it expects an object, or
 * the other way round). It is a kind of invalid-path error, so callers catching that one also catch this.
 */
package com.huawei.baize.resource.jpath.exception;

public class BaizePathNotFoundException extends BaizeInvalidPathException {
    private static final long serialVersionUID = 1L;

    public BaizePathNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
