/*
 * Maps a service returned by the management client to the ServiceDetailInfo model. It lifts the id
 * and root service id out of the JSON properties and keeps the whole properties tree as a plain
 * object.
 */
package com.huawei.dsoe.dataapi.converter;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.util.ApiJsonObjectConverter;
import com.huawei.netmatrix.unicbb.util.json.JsonNodeUtil;

/**
 * @<p> ApiModelConverter<p/>
 */
public final class ApiModelConverter {

    private ApiModelConverter() {
    }


    /**
     * 转换为API的ServiceInfo模型
     *
     * @param clientServiceInfo restclient的服务Model
     * @return API的ServiceInfo模型
     * @throws ServiceException ServiceException
     */
    public static ServiceDetailInfo convertToServiceInfoModel(ServiceInformation clientServiceInfo)
        throws ServiceException {

        // Null input or missing properties yields null, which RestApiDataContextLoader treats as
        // having no context to return.
        if (null == clientServiceInfo || null == clientServiceInfo.getProperties()) {
            return null;
        }

        ServiceDetailInfo serviceDetailInfo = new ServiceDetailInfo();
        serviceDetailInfo.setId(JsonNodeUtil.stringValue(clientServiceInfo.getProperties(), "id"));
        serviceDetailInfo.setRootServiceId(JsonNodeUtil.stringValue(clientServiceInfo.getProperties(),
            "rootServiceId"));
        // The impl id comes from the client object itself, not from the properties JSON.
        serviceDetailInfo.setImplId(clientServiceInfo.getImplID());
        serviceDetailInfo.setProperties(ApiJsonObjectConverter.jsonNodeToObject(clientServiceInfo.getProperties()));

        return serviceDetailInfo;
    }
}
