/*
 * Stand-in for the outside framework class
 * com.huawei.netmatrix.unicbb.exception.customexception.AbstractBusinessBaseException, written from its callers in
 * this project. The base of the exceptions a service raises about its own business: adds the operation that
 * failed.
 */
package com.huawei.netmatrix.unicbb.exception.customexception;

public abstract class AbstractBusinessBaseException extends AbstractBaseException {
    private static final long serialVersionUID = 8127374092160522671L;

    private String operation;

    protected AbstractBusinessBaseException() {
        super();
    }

    protected AbstractBusinessBaseException(String errorId, String[] descArgs, String[] reasonArgs,
        String[] detailArgs, String[] adviceArgs) {
        super(errorId, descArgs, reasonArgs, detailArgs, adviceArgs);
    }

    protected AbstractBusinessBaseException(Throwable cause) {
        super(cause);
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
