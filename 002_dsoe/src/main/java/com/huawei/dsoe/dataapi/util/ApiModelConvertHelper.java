/*
 * Maps a management-service ServiceInfo into the external ServiceDetailInfo model through one
 * static method. It copies the id, implementation id and root service id, and it turns the JSON
 * properties node into a plain object through JsonObjectConverter.
 */
package com.huawei.dsoe.dataapi.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.converter.JsonObjectConverter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;

/**
 * @description ApiModelConvertHelper
 */
public final class ApiModelConvertHelper {

    private ApiModelConvertHelper() {

    }

    /**
     * convert ServiceInfo to ServiceDetailInfo
     * @param serviceInfo the ServiceInfo
     * @return ServiceDetailInfo
     * @throws ServiceException ServiceException
     */
    public static ServiceDetailInfo convertToServiceDetailInfo(ServiceInfo serviceInfo) throws ServiceException {
        // A null input gives null, not an empty detail object.
        if (null == serviceInfo) {
            return null;
        }

        ServiceDetailInfo detailInfo = new ServiceDetailInfo();
        detailInfo.setId(serviceInfo.getId());
        detailInfo.setImplId(serviceInfo.getImplID());
        detailInfo.setRootServiceId(serviceInfo.getRootServiceId());
        // Properties stay unset when the source has none, so the converter is never handed null.
        if (null != serviceInfo.getProperties()) {
            detailInfo.setProperties(JsonObjectConverter.jsonNodeToObject(serviceInfo.getProperties()));
        }
        return detailInfo;
    }
}
