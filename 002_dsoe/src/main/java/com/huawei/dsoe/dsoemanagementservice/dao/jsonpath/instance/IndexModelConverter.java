/*
 * Turns a generic SpecialIndexMO into a ServiceSpecialIndexMO and copies service fields onto it:
 * the service id as root id, the name, the implementation id, and the intent and provision states
 * converted to bytes by MOPOConverter. The method declares ServiceException, which passes on from
 * its calls.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.dao.converter.MOPOConverter;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.SpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

public final class IndexModelConverter {
    /**
     * Only the static builder is used; the private constructor stops the class from being
     * instantiated.
     */
    private IndexModelConverter() {}

    public static ServiceSpecialIndexMO buildServiceSpecialIndexMO(SpecialIndexMO specialIndexMO,
            ServiceInfo serviceInfo) throws ServiceException {
        ServiceSpecialIndexMO serviceSpecialIndexMO = new ServiceSpecialIndexMO(specialIndexMO);
        serviceSpecialIndexMO.setRootId(serviceInfo.getId());
        serviceSpecialIndexMO.setName(serviceInfo.getName());
        // 意图状态赋值
        serviceSpecialIndexMO.setIntentProvisonState(
                MOPOConverter.intentStateToByte(serviceInfo.getIntentProvisonState()));
        // 交付状态赋值
        serviceSpecialIndexMO.setProvisonState(MOPOConverter.provisionStateToByte(serviceInfo.getProvisonState()));
        // 实例id
        serviceSpecialIndexMO.setImplId(serviceInfo.getImplID());
        return serviceSpecialIndexMO;
    }
}
