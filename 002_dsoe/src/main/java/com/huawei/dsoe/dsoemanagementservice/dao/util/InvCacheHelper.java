/*
 * Builds a GroupCacheHelper once per instance and uses it to set up the DB cache for the
 * dsoemanagementdb database, with ResMessageHandlerImpl registered for group messages.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.group.ResMessageHandlerImpl;
import com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.ICacheHelper;
import com.huawei.netmatrix.unicbb.proxy.invdomaincache.external.impl.GroupCacheHelper;

public class InvCacheHelper {
    private final ICacheHelper cacheHelper;

    /**
     * 构造函数
     */
    public InvCacheHelper() {
        this.cacheHelper = new GroupCacheHelper();
    }

    /**
     * 初始化DB缓存
     *
     * @return 初始化结果
     */
    public int initDBCache() throws ServiceException {
        cacheHelper.regGroupMessageHandler(new ResMessageHandlerImpl());
        // The handler is registered first, then the cache is initialized; initDBCache's int result
        // is returned as is.
        return cacheHelper.initDBCache(DBConstant.DB_NAME);
    }
}
