/*
 * Declares a lookup that returns a named configuration file's content as a key-value map.
 */
package com.huawei.dsoe.eca.handle.auto;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.Map;

public interface ConfigDao
{
    /**
     * 查询配置文件的内容。
     */
    Map<String, Object> query(String name, String path) throws ServiceException;
}
