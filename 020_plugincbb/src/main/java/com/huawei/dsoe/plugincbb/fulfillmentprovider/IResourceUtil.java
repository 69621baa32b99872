/*
 * Returns error-code Properties built from three string inputs.
 */
package com.huawei.dsoe.plugincbb.fulfillmentprovider;

import java.util.Properties;

public interface IResourceUtil {
    Properties getErrorCodeProperties(String errCodes, String propertyFile, String resources);
}
