/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.exception.customexception.InteractionBaseException, written from its callers in this
 * project. An error rebuilt from the error body another service answered with.
 */
package com.huawei.netmatrix.unicbb.exception.customexception;

public class InteractionBaseException extends AbstractBaseException {
    private static final long serialVersionUID = 6693712855017012497L;

    public InteractionBaseException() {
        super();
    }
}
