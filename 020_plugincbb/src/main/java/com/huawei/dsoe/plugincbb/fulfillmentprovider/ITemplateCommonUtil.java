/*
 * Turns a data string and a parameter map into a string, declaring ServiceException.
 */
package com.huawei.dsoe.plugincbb.fulfillmentprovider;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Map;

public interface ITemplateCommonUtil {
    String parseData(String data, Map<String, Object> param) throws ServiceException;
}
