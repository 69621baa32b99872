package com.huawei.dsoe.fulfillment.common.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public interface DeepCopyAble {
    /**
     * 实现深拷贝的接口
     *
     * @param dstData 目标数据
     * @throws ServiceException 服务异常
     */
    void deepCopy(Object dstData) throws ServiceException;

    /**
     * 校验目标原始数据与待拷贝的数据是否一致
     *
     * @param dstData 目标数据
     * @return 是否校验通过
     */
    default boolean validate(Object dstData) {
        // Passes when dstData is of this object's class or a subclass of it; null fails.
        return (dstData != null && this.getClass().isAssignableFrom(dstData.getClass()));
    }
}
