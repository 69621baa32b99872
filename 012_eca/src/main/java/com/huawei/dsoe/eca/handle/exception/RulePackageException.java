/*
 * A service exception for an invalid rule package, with a fixed error code and any number of
 * detail arguments.
 */
package com.huawei.dsoe.eca.handle.exception;

import com.huawei.dsoe.cbb.exception.DefaultServiceException;

public class RulePackageException extends DefaultServiceException
{
    private static final long serialVersionUID = -8187029739016584158L;

    public RulePackageException(String... detailArgs)
    {
        super("closedloop.eca.rule_package_invalid.error", detailArgs);
    }
}
