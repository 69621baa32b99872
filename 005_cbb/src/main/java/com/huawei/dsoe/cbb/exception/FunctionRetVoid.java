/*
 * No-argument, no-result callback run by Exceptions.as. A ServiceException it throws passes
 * through unchanged, and any unchecked exception is rewrapped.
 */
package com.huawei.dsoe.cbb.exception;

import com.huawei.bsp.remoteservice.exception.ServiceException;

@FunctionalInterface
public interface FunctionRetVoid {
    /**
     * 描述系统异常正常返回
     *
     * @throws ServiceException 抛出ServiceException，因为新老机制无法兼容，只能调用方都用service Exception，而老机制做个静态转换工具，方法在#ExceptionHelper中
     */
    void apply() throws ServiceException;
}
