/*
 * Builds an ApiDataContext by fetching a service through the remote client resources and
 * converting it. It can also fetch the service's implementation, its root service and the root's
 * implementation. Each public loader maps to one combination of three flags in loadApiDataContext,
 * which picks the resource to query and the extra fetches to make. Any part that is not requested
 * stays null in the context.
 */
package com.huawei.dsoe.dataapi.contextloader;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dataapi.converter.ApiModelConverter;
import com.huawei.dsoe.dataapi.inf.ApiDataContextLoader;
import com.huawei.dsoe.dataapi.model.ApiDataContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.client.service.MemberServiceV2Resource;
import com.huawei.dsoe.dsoemanagementservice.client.service.ServiceImplResource;
import com.huawei.dsoe.dsoemanagementservice.client.service.ServiceResource;
import com.huawei.dsoe.extmodel.ServiceDetailInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

/**
 * @<p> RestApiDataContextLoader<p/>
 */
public class RestApiDataContextLoader implements ApiDataContextLoader {

    /**
     * Each loader instance holds its own client resources: member services are read through
     * memberServiceResource, ordinary and root services through serviceResource, and
     * implementations through serviceImplResource.
     */
    private final ServiceResource serviceResource = new ServiceResource();

    private final MemberServiceV2Resource memberServiceResource = new MemberServiceV2Resource();

    private final ServiceImplResource serviceImplResource = new ServiceImplResource();

    @Override
    public ApiDataContext loadServiceData(String serviceId) throws ServiceException {

        return loadApiDataContext(serviceId, false, false, false);
    }

    @Override
    public ApiDataContext loadMemberServiceData(String serviceId) throws ServiceException {

        return loadApiDataContext(serviceId, true, false, false);
    }

    @Override
    public ApiDataContext loadServiceAndNodeData(String serviceId) throws ServiceException {

        return loadApiDataContext(serviceId, false, false, true);
    }

    @Override
    public ApiDataContext loadMemberServiceAndNodeData(String serviceId) throws ServiceException {

        return loadApiDataContext(serviceId, true, false, true);
    }

    @Override
    public ApiDataContext loadMemberServiceWithRootService(String serviceId) throws ServiceException {

        return loadApiDataContext(serviceId, true, true, false);
    }

    @Override
    public ApiDataContext loadMemberServiceAndNodeWithRootService(String serviceId) throws ServiceException {

        return loadApiDataContext(serviceId, true, true, true);
    }


    /**
     * 加载ApiDataContext
     *
     * @param serviceId         服务Id
     * @param isMemberService   是否为成员服务
     * @param withRootService   是否加载对应的根服务
     * @param loadNodeData      是否加载 ServiceImplementation 节点数据
     * @return ApiDataContext
     * @throws ServiceException ServiceException
     */
    private ApiDataContext loadApiDataContext(String serviceId, boolean isMemberService, boolean withRootService,
                                              boolean loadNodeData) throws ServiceException {

        // Member ids go to the member-service resource, and all other ids go to getService with
        // the string "false" as its second argument.
        ServiceInformation serviceInfo = isMemberService ? memberServiceResource.getMemberService(serviceId) : serviceResource
            .getService(serviceId, Boolean.FALSE.toString());

        ServiceDetailInfo serviceInfoModel = ApiModelConverter.convertToServiceInfoModel(serviceInfo);
        // The converter returns null when the fetched service or its properties are null, and the
        // loader then returns null instead of a partial context, so callers must check the result.
        if (null == serviceInfoModel) {
            return null;
        }

        ImplInfo implInfo = null;
        // Uses the impl id taken from the converted model, so the service lookup must finish
        // first.
        if (loadNodeData) {
            // 加载implInfo
            implInfo = serviceImplResource.getServiceImpl(serviceInfoModel.getImplId(), null);
        }

        ServiceDetailInfo rootServiceInfo = null;
        ImplInfo rootImplInfo = null;
        // withRootService only takes effect for member services, and the root is looked up by the
        // rootServiceId read from the member's properties. For example,
        // loadMemberServiceAndNodeWithRootService passes (true, true, true) and so makes up to
        // four remote reads.
        if (isMemberService && withRootService) {
            // 加载根服务信息
            ServiceInformation rootServiceInformation = serviceResource.getService(serviceInfoModel.getRootServiceId(),
                Boolean.FALSE.toString());
            // If the root cannot be converted it stays null and its implementation is not fetched,
            // but the context is still returned.
            rootServiceInfo = ApiModelConverter.convertToServiceInfoModel(rootServiceInformation);
            // 根服务可能为null
            if (null != rootServiceInfo && loadNodeData) {
                // 加载rootImplInfo
                rootImplInfo = serviceImplResource.getServiceImpl(rootServiceInfo.getImplId(), null);
            }
        }

        return new ApiDataContext(serviceInfoModel, implInfo, rootServiceInfo, rootImplInfo);
    }
}
