package com.huawei.dsoe.sensor.transformation.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * Transformation interface.
 *
 * @param <I> Input class type.
 * @param <O> Output class type.
 */
public interface Transformer<I, O> {

    /**
     * Transform abstract method.
     *
     * @param packageName Rule package name.
     * @param templateName Template name.
     * @param data Input data.
     * @return Transform result.
     * @throws ServiceException ServiceException.
     */
    O transform(String packageName, String templateName, I data) throws ServiceException;
}
