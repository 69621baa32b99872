/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * thrown when a JSON path cannot be compiled or cannot be applied to the data it is evaluated on.
 */
package com.huawei.baize.resource.jpath.exception;

public class BaizeInvalidPathException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BaizeInvalidPathException(String message, Throwable cause) {
        super(message, cause);
    }
}
