/*
 * Stand-in for the outside framework interface com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.ICacheHelper,
 * written from its callers in this project: registers the handler of inventory resource-change events and starts
 * receiving them for a database.
 */
package com.huawei.netmatrix.unicbb.proxy.invdomaincache.external;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public interface ICacheHelper {
    void regGroupMessageHandler(IResMessageHandler handler);

    /**
     * @return 0 when started
     */
    int initDBCache(String dbName) throws ServiceException;
}
