package com.huawei.dsoe.cbb.exception;

import com.huawei.bsp.remoteservice.exception.ServiceException;

@FunctionalInterface
public interface FunctionTR<T, R> {
    /**
     * exception 只处理一个参数，同时返回值不为空的情况
     *
     * @param p 调用参数
     * @return 调用返回值
     * @throws ServiceException
     */
    R apply(T p) throws ServiceException;
}
