/*
 * Base checked exception of the plan package, holding only a message; CircularDependencyException
 * extends it.
 */
package com.huawei.dsoe.plan.exception;

public class DSOEPlanException extends Exception {

    private static final long serialVersionUID = -1124817853094085104L;

    public DSOEPlanException(String message) {
        super(message);
    }
}
