package com.huawei.dsoe.dsoemanagementservice.dataapi;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.model.ApiDataContext;

import java.util.List;

/**
 * load和save ApiDataContext 从数据库
 */
public interface DbApiDataContextLoaderAndSaver {
    /**
     *  从数据库中加载数据
     *  @param subServiceId  敏捷子服务ID
     *  @param withIntent 是否需要原始意图数据(会影响从数据库中读取，即使没有也会返回对象)
     *  @param withL2Sockets 是否需要socket数据（会影响从数据库中读取，即使没有也会返回对象）
     *  @param forLock   是否需要锁定该条数据
     */
    ApiDataContext loadApiDataContext(String subServiceId, boolean withIntent, boolean withL2Sockets, boolean forLock) throws ServiceException;

    /**
     * 保存数据内容到数据库中
     * @param context 包含待数据库保存数据的上下文
     */
    void saveApiDataContext(ApiDataContext context) throws ServiceException;

    /**
     * 保存数据内容到数据库中
     * @param contexts 包含待数据库保存数据的上下文
     */
    default void saveApiDataContext(List<ApiDataContext> contexts) throws ServiceException {

    }
}
