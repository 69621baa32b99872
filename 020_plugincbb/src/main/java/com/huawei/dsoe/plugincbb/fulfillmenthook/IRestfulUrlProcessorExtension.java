/*
 * Each method takes a URL or a body string together with the ExtensionParam and resource map and
 * returns a string, declaring ServiceException.
 */
package com.huawei.dsoe.plugincbb.fulfillmenthook;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.plugincbb.ExtensionParam;

import java.util.Map;

public interface IRestfulUrlProcessorExtension {
    String processUrl(ExtensionParam ep, String url, Map<String, Object> resMap) throws ServiceException;

    String processBody(ExtensionParam ep, String body, Map<String, Object> resMap) throws ServiceException;
}
