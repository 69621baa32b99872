/*
 * Unchecked exception raised while evaluating a function term, carrying the locator of the failing
 * term alongside its message.
 */
package com.huawei.dsoe.function;

/**
 * \defgroup compiler   compiler
 * \ingroup framework
 *
 */

public class ExceptionTermExecute extends RuntimeException {

    private static final long serialVersionUID = 1691527342588536169L;

    private final String locator;

    public ExceptionTermExecute(String locator, String msg) {
        super(msg);
        this.locator = locator;
    }

    public String getLocator() {
        return locator;
    }
}
