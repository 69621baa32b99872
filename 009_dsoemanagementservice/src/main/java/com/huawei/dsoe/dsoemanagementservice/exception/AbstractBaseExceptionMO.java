/*
 * Adds no members; it only pins a serialVersionUID for the inherited exception.
 */
package com.huawei.dsoe.dsoemanagementservice.exception;

import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;

/**
 * custom exception
 */
public final class AbstractBaseExceptionMO extends AbstractBaseException {

    private static final long serialVersionUID = 2601765883080248274L;
}
