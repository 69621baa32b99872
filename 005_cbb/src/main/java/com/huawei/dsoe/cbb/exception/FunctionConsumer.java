package com.huawei.dsoe.cbb.exception;

import com.huawei.bsp.remoteservice.exception.ServiceException;

@FunctionalInterface
public interface FunctionConsumer<T> {
    /**
     * exception 只处理一个参数，同时返回值为空的情况
     *
     * @param p 执行参数
     * @throws ServiceException
     */
    void accept(T p) throws ServiceException;
}
