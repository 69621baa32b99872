/*
 * Declares the callbacks a plugin implements to act on a service request at fixed points: before
 * the request, before sub-services are created, updated or deleted, after the fulfillment
 * implementation entity is processed, and before a service upgrade. preRequest, preCUDService and
 * postService are abstract, so every implementation must supply them. The remaining callbacks are
 * default methods with empty bodies, so an implementer overrides only the ones it needs, and calls
 * to the others do nothing. Most callbacks receive the service information before and after the
 * change as a pair, and each may throw ServiceException.
 */
package com.huawei.dsoe.plugincbb.servicehook;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.plugincbb.model.HookRequestInfo;
import com.huawei.dsoe.plugincbb.model.HookServiceInformation;

import java.util.Map;

public interface ServiceHook {
    /**
     * 前置回调
     */
    void preRequest(HttpContext context, HookRequestInfo hookRequestInfo,
                    HookServiceInformation originalServiceObject, HookServiceInformation serviceObject)
        throws ServiceException;

    /**
     * Variant of preRequest that also receives a parameter map. Its default body is empty and does
     * not delegate to preRequest, so overriding preRequest alone leaves calls to this method with
     * no effect.
     */
    default void preRequestV2(HttpContext httpContext, HookRequestInfo requestInfo,
                              HookServiceInformation oldServiceInfo, HookServiceInformation newServiceInfo,
                              Map<String, Object> paramMap)
        throws ServiceException{

    }

    /**
     * 服务升级前回调，默认空实现
     */
    default void preUpgrade(HookServiceInformation currServiceInfo,
                                  String srcSvcVersion,
                                  String dstSvcVersion) throws ServiceException{

    }

    /**
     * 更新子服务前回调
     */
    void preCUDService(HttpContext context, HookRequestInfo hookRequestInfo,
                       HookServiceInformation originalServiceObject, HookServiceInformation serviceObject)
        throws ServiceException;

    /**
     * Takes the same four arguments as preCUDService, but as a default method it does nothing
     * unless an implementation overrides it.
     */
    default void preSeparateService(HttpContext httpContext, HookRequestInfo requestInfo,
                                    HookServiceInformation oldServiceInfo, HookServiceInformation newServiceInfo)
            throws ServiceException{

    }

    /**
     * Also empty by default, with the same old and new service information pair as the other
     * pre-callbacks.
     */
    default void preCUDMemberService(HttpContext httpContext, HookRequestInfo requestInfo,
                                     HookServiceInformation oldServiceInfo, HookServiceInformation newServiceInfo)
        throws ServiceException{

    }
    
    /**
     * 处理fulfillment implementation实体后回调
     *
     * @param jsonNode root fulfillment implementation before the http request
     */
    void postService(HookRequestInfo hookRequestInfo, HookServiceInformation hookServiceInformation,
                     JsonNode jsonNode,
                     HookServiceInformation serviceObject) throws ServiceException;

    /**
     * 后置回调
     *
     * @param oldFulfillmentImpl root fulfillment implementation
     */
    default void postRequest(HookRequestInfo requestInfo, HookServiceInformation oldServiceInfo,
                             JsonNode oldFulfillmentImpl,
                             HookServiceInformation newServiceInfo, Map<String, Object> paramMap) throws ServiceException {

    }
}
