package com.huawei.dsoe.eca.dao.utils.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;

/**
 * FieldConverter
 */
public interface FieldConverter {
    /**
     * convert a value from po model to mo model
     * 
     * @param srcValue
     *            srcValue
     * @param dstType
     *            dstType
     * @return value
     * @throws ServiceException
     *             exception
     */
    Object convert(Object srcValue, Class<?> dstType) throws ServiceException;

    /**
     * reverse a value from mo model to po model
     * 
     * @param srcValue
     *            srcValue
     * @param dstType
     *            dstType
     * @return value
     * @throws ServiceException
     *             exception
     */
    Object reverse(Object srcValue, Class<?> dstType) throws ServiceException;
}
