/*
 * Derives a service name and a function name from a URL path.
 */
package com.huawei.dsoe.plugincbb.fulfillmentprovider;

public interface IRestfulMethodIdentifier {
    String getServiceNameFromURL(String path, String basePath);

    String getFuncNameFromURL(String path, String method);
}
