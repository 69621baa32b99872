/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.exception.customexception.DefaultBusinessBaseException, written from its callers in
 * this project. The plain business exception that other errors are copied into before they are turned into an
 * error body.
 */
package com.huawei.netmatrix.unicbb.exception.customexception;

public class DefaultBusinessBaseException extends AbstractBusinessBaseException {
    private static final long serialVersionUID = -5195720164263508772L;

    public DefaultBusinessBaseException() {
        super();
    }
}
