/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * thrown by a JSON parser provider when the text it is given is not valid JSON.
 */
package com.huawei.baize.resource.json.exception;

public class BaizeInvalidJsonException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BaizeInvalidJsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
