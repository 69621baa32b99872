/*
 * Spring service that answers service-name and function-name lookups for a REST URL and HTTP
 * method by passing both straight to the shared InterfaceFuncNameParser instance.
 */
package com.huawei.dsoe.fulfillment.common.exception;

import com.huawei.dsoe.plugincbb.fulfillmentprovider.IRestfulMethodIdentifier;
import com.huawei.netmatrix.unicbb.exception.InterfaceFuncNameParser;

import org.springframework.stereotype.Service;

@Service
public class DSOEInnerRestfulMethodIdentifier implements IRestfulMethodIdentifier {
    /**
     * 根据URL获取服务名
     *
     * @param url    集成URL
     * @param method 方法
     * @return 服务名
     */
    @Override
    public String getServiceNameFromURL(String url, String method) {
        return InterfaceFuncNameParser.getInstance().getServiceNameFromURL(url, method);
    }


    public String getFuncNameFromURL(String url, String method) {
        return InterfaceFuncNameParser.getInstance().getFuncNameFromURL(url, method);
    }
}
