package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * @Description handler接口
 */
public interface IHandler<T> {

    /**
     * 初始化ActionParameter
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void initActionParameter(T actionParameter) throws ServiceException;

    /**
     * 业务operator执行前调用函数
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void executePreHook(T actionParameter) throws ServiceException;

    /**
     * 业务operator执行后调用函数
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void executePostServiceHook(T actionParameter) throws ServiceException;

    /**
     * request处理后调用函数
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void executePostRequestHook(T actionParameter) throws ServiceException;

    /**
     * 数据库提交前尾部处理
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void executePostOperation(T actionParameter) throws ServiceException;

    /**
     * 最终处理
     * 
     * @param actionParameter ActionParameter
     */
    default void executeFinally(T actionParameter) {
    }

    /**
     * 异步提交成功通知
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    default void asyncExecutePostSuccess(T actionParameter) throws ServiceException {
    }

    /**
     * 执行失败通知
     * 
     * @param actionParameter ActionParameter
     */
    default void executePostFail(T actionParameter) {
    }

    /**
     * 未提交时数据库操作
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void unCommit(T actionParameter) throws ServiceException;

    /**
     * 提交时数据库操作
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void commit(T actionParameter) throws ServiceException;

    /**
     * 提交dsoe上下文
     * 
     * @param actionParameter ActionParameter
     * @throws ServiceException ServiceException
     */
    void commitDsoeContext(T actionParameter) throws ServiceException;
}
