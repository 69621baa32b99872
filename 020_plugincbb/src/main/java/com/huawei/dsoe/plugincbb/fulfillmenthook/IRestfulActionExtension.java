/*
 * Hook contract around a REST action. dealRequest receives the request's ExtensionParam and
 * resource map, and dealResponse receives both extensions, the RestfulResponse and a Pair of
 * Integer and ServiceException. dealServiceException gets the service and method names and
 * declares no checked exception.
 */
package com.huawei.dsoe.plugincbb.fulfillmenthook;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.plugincbb.ExtensionParam;

import java.util.Map;

public interface IRestfulActionExtension {

    void dealRequest(ExtensionParam ep, Map<String, Object> resMap) throws ServiceException;

    void dealResponse(ExtensionParam requestExtension, ExtensionParam responseExtension, Map<String, Object> resMap,
        RestfulResponse resp, Pair<Integer, ServiceException> rollbackParam) throws InnerServiceException;
    void dealServiceException(ExtensionParam requestExtension, String serviceName,
                              String methodName, ServiceException exception);
}
