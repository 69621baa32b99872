/*
 * Removes private data from services in place. The intent properties are passed through
 * PrivacyProtectorApi against the service's own type and current type version. The attached
 * request's body and headers are then cleared.
 */
package com.huawei.dsoe.dsoemanagementservice.privacyprotection;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.parser.NodeTypeInfo;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;

/**
 * 对服务意图和请求中隐私信息进行保护
 *
 */
public final class ServiceInfoPrivacyProtector {
    private ServiceInfoPrivacyProtector() {
    }

    public static void processServiceIntent(List<ServiceInfo> serviceInfoList) throws ServiceException {
        if (CollectionUtils.isNotEmpty(serviceInfoList)) {
            for (ServiceInfo serviceInfo : serviceInfoList) {
                processServiceIntent(serviceInfo);
            }
        }
    }

    public static void processServiceIntent(ServiceInfo serviceInfo) throws ServiceException {
        if (Objects.isNull(serviceInfo)) {
            return;
        }
        String packageName = ServiceTypeParser.buildPackageName(serviceInfo);
        // Loading happens before protection; a failed load is only logged, so protection is still
        // tried.
        PrivacyProtectorApi.loadPackageIgnoreCompileError(packageName);
        String currServiceTypeVersion = ServiceTypeParser.getCurrServiceTypeVersion(serviceInfo);
        processServiceIntentWithoutReq(serviceInfo, currServiceTypeVersion);
        processRequestInfo(serviceInfo.getRequestInfo());
    }

    public static void processRequestInfo(RequestInfo requestInfo) throws ServiceException {
        if (null != requestInfo) {
            // Body and header are removed outright rather than filtered, so any later use of this
            // RequestInfo sees null for both.
            requestInfo.setReqBody(null);
            requestInfo.setReqHeader(null);
        }
    }

    private static void processServiceIntentWithoutReq(ServiceInfo serviceInfo, String parseVersion)
        throws ServiceException {
        JsonNode serviceProp = serviceInfo.getProperties();
        // A missing properties field and an explicit JSON null both skip protection.
        if (null == serviceProp || serviceProp.isNull()) {
            return;
        }
        NodeTypeInfo rootNodeTypeInfo = new NodeTypeInfo(serviceInfo.getServiceType(), parseVersion,
            serviceInfo.getServiceType());
        JsonNode newServiceProp = PrivacyProtectorApi.processServiceIntent(rootNodeTypeInfo, serviceProp);
        // A null result leaves the original properties in place.
        if (null != newServiceProp) {
            serviceInfo.setProperties(newServiceProp);
        }
    }
}
