package com.huawei.dsoe.ruleengine.drools.declare.api;

import com.huawei.bsp.remoteservice.exception.ServiceException;

public interface IParser<I, O> {
    /**
     * transform i to o
     *
     * @param i
     * @return o
     */
    O parse(I i) throws ServiceException;
}
