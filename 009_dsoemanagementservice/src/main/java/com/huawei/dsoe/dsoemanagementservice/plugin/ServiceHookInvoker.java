/*
 * Runs service lifecycle hooks around a request: first the package Groovy hook, then each
 * ServiceHook the loader returns for the service's type and category. Each public entry point maps
 * to a PluginFunctionType and goes through execPluginHookFunction. That method copies the request
 * and the old/new service info into hook models and hands the same HookParams to every hook. It
 * then copies the models back, so hook edits reach the caller's ServiceInfo. executeHook
 * dispatches the type to the matching ServiceHook method and routes failures through
 * ErrorCodeFileHelper.
 */
package com.huawei.dsoe.dsoemanagementservice.plugin;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.plugin.loader.HookPluginLoader;
import com.huawei.dsoe.plugincbb.model.HookRequestInfo;
import com.huawei.dsoe.plugincbb.model.HookServiceInformation;
import com.huawei.dsoe.plugincbb.servicehook.ServiceHook;
import com.huawei.netmatrix.unicbb.util.spring.SpringContextHelper;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceHookInvoker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceHookInvoker.class);

    /**
     * Lazy injection defers creating the loader and the Groovy hook until first use.
     */
    @Resource
    @Lazy
    private HookPluginLoader pluginLoader;
    @Resource
    @Lazy
    private PackageGroovyServiceHook packageGroovyServiceHook;


    /**
     * The V2 pass copies again from ServiceInfo, so V2 hooks start from the service info as
     * written back by the first pass.
     */
    public void preRequest(HookPluginParam pluginParam) throws ServiceException {
        execPluginHookFunction(PluginFunctionType.PRE_REQUEST, pluginParam);

        // V2入参类型的扩展点
        execPluginHookFunction(PluginFunctionType.PRE_REQUEST_V2, pluginParam);
    }

    public void preCUDService(HookPluginParam pluginParam) throws ServiceException {
        execPluginHookFunction(PluginFunctionType.PRE_CUDSERVICE, pluginParam);
    }

    public void preCUDMemberService(HookPluginParam pluginParam) throws ServiceException {
        execPluginHookFunction(PluginFunctionType.PRE_CUDMEMBERSERVICE, pluginParam);
    }

    public void postService(HookPluginParam pluginParam) throws ServiceException {
        execPluginHookFunction(PluginFunctionType.POST_SERVICE, pluginParam);
    }

    public void postRequest(HookPluginParam pluginParam) throws ServiceException {
        execPluginHookFunction(PluginFunctionType.POST_REQUEST, pluginParam);
    }

    /**
     * Copies the current service into a hook model and lets only the Groovy hook adjust it for the
     * version change, not the scoped hooks. The model's properties are then written back into
     * curServiceInfo.
     */
    public void preUpgrade(ServiceInfo curServiceInfo, String srcSvcVersion, String dstSvcVersion)
            throws ServiceException {
        HookServiceInformation hookServiceInfo = DeepCopyOperator.copyToHookServiceInfo(curServiceInfo);
        packageGroovyServiceHook.preUpgrade(hookServiceInfo, srcSvcVersion, dstSvcVersion);
        DeepCopyOperator.copyPropsToServiceInfo(curServiceInfo, hookServiceInfo);
    }

    private void execPluginHookFunction(PluginFunctionType functionType, HookPluginParam pluginParam)
            throws ServiceException {
        ServiceInfo oldServiceInfo = pluginParam.getOldServiceInfo();
        ServiceInfo newServiceInfo = pluginParam.getNewServiceInfo();
        // The old service info is preferred for choosing the package and the hook scope; the new
        // one is used only when there is no old one.
        ServiceInfo serviceInfo = (oldServiceInfo != null) ? oldServiceInfo : newServiceInfo;
        // With neither present, no hook runs and nothing is copied back.
        if (null == serviceInfo) {
            LOGGER.warn("oldServiceInfo and newServiceInfo is both null, will ignore plugin execution.");
            return;
        }

        RequestInfo requestInfo = pluginParam.getRequestInfo();
        JsonNode oldFulfillmentImpl = pluginParam.getOldFulfillmentImpl();
        HttpContext httpContext = pluginParam.getHttpContext();
        // Hook code works on copies rather than on the service's own objects; the results reach
        // ServiceInfo only through the copy-back at the end.
        HookRequestInfo hookRequestInfo = DeepCopyOperator.copyToHookRequestInfo(requestInfo, pluginParam.getActionType(),
                pluginParam.getOperationType(), pluginParam.getWorkflowName());
        HookServiceInformation oldHookServiceInfo = DeepCopyOperator.copyToHookServiceInfo(oldServiceInfo);
        HookServiceInformation newHookServiceInfo = DeepCopyOperator.copyToHookServiceInfo(newServiceInfo);

        HookParams hookParams = new HookParams(oldFulfillmentImpl, httpContext, hookRequestInfo, oldHookServiceInfo,
                newHookServiceInfo);
        // paramMap is attached after construction, and only PRE_REQUEST_V2 and POST_REQUEST pass
        // it on to hooks.
        hookParams.setParamMap(pluginParam.getParamMap());
        // The Groovy hook runs on every call that gets this far, before the scoped hooks and
        // whatever the category and type.
        executeHook(functionType, hookParams, packageGroovyServiceHook);

        String serviceCategory = serviceInfo.getCategory();
        String serviceType = serviceInfo.getServiceType();
        // Scoped hooks need both category and type; if either is empty, only the Groovy hook has
        // run.
        if (StringUtils.isNotEmpty(serviceCategory) && StringUtils.isNotEmpty(serviceType)) {
            // The key comes from the package name at its max version, so the loaded hooks run
            // under that package's context. The finally block removes it even when a hook throws.
            SpringContextHelper.setApplicationContextKey(ServiceTypeParser.buildPackageNameMaxVer(serviceInfo));
            try {
                List<ServiceHook> serviceHookList = pluginLoader.getServiceHookByScope(serviceType, serviceCategory,
                        (Boolean.TRUE.toString()).equals(hookRequestInfo.getIsVersionUpgrade()));
                // Hooks run in list order and share one HookParams, so each sees edits made by the
                // hooks before it.
                for (ServiceHook hook : serviceHookList) {
                    executeHook(functionType, hookParams, hook);
                }
            } finally {
                SpringContextHelper.removeApplicationContextKey();
            }
        }

        // The write-back happens after all hooks; if a failure propagates out of executeHook, the
        // ServiceInfo objects keep their earlier values.
        DeepCopyOperator.copyPropsToServiceInfo(oldServiceInfo, oldHookServiceInfo);
        DeepCopyOperator.copyPropsToServiceInfo(newServiceInfo, newHookServiceInfo);

    }

    /**
     * POST_SERVICE and POST_REQUEST get no HTTP context, while POST_REQUEST also gets paramMap. A
     * type with no case does nothing.
     */
    private void executeHook(PluginFunctionType functionType, HookParams hookParams, ServiceHook hook)
            throws ServiceException {
        try {
            switch (functionType) {
                case PRE_REQUEST:
                    hook.preRequest(hookParams.getHttpContext(), hookParams.getHookRequestInfo(),
                            hookParams.getOldHookServiceInfo(), hookParams.getNewHookServiceInfo());
                    break;
                // PRE_REQUEST扩展点，额外传入paramMap
                case PRE_REQUEST_V2:
                    hook.preRequestV2(hookParams.getHttpContext(), hookParams.getHookRequestInfo(),
                            hookParams.getOldHookServiceInfo(), hookParams.getNewHookServiceInfo(),
                            hookParams.getParamMap());
                    break;
                case PRE_CUDSERVICE:
                    hook.preCUDService(hookParams.getHttpContext(), hookParams.getHookRequestInfo(),
                            hookParams.getOldHookServiceInfo(), hookParams.getNewHookServiceInfo());
                    break;
                case PRE_CUDMEMBERSERVICE:
                    hook.preCUDMemberService(hookParams.getHttpContext(), hookParams.getHookRequestInfo(),
                            hookParams.getOldHookServiceInfo(), hookParams.getNewHookServiceInfo());
                    break;
                case POST_SERVICE:
                    hook.postService(hookParams.getHookRequestInfo(), hookParams.getOldHookServiceInfo(),
                            hookParams.getOldFulfillmentImpl(), hookParams.getNewHookServiceInfo());
                    break;
                case POST_REQUEST:
                    hook.postRequest(hookParams.getHookRequestInfo(), hookParams.getOldHookServiceInfo(),
                            hookParams.getOldFulfillmentImpl(), hookParams.getNewHookServiceInfo(),
                            hookParams.getParamMap());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from the hook is logged and passed to ErrorCodeFileHelper as a script
            // failure. The error names the old service, else the new one, else an empty string.
            LOGGER.warn("executeHook failed", e);
            HookServiceInformation hookServiceInfo = (null != hookParams.getOldHookServiceInfo())
                    ? hookParams.getOldHookServiceInfo() : hookParams.getNewHookServiceInfo();
            String operObj = (null != hookServiceInfo) ? hookServiceInfo.getName() : "";
            ErrorCodeFileHelper.dealServiceException(e, ExceptionErrorCode.SCRIPT_EXECUTE_FAILED, operObj);
        }
    }

    /**
     * Carries the copied inputs shared by every hook in one execPluginHookFunction call. All
     * fields except paramMap are fixed at construction.
     */
    private static final class HookParams {
        private final JsonNode oldFulfillmentImpl;
        private final HttpContext httpContext;
        private final HookRequestInfo hookRequestInfo;
        private final HookServiceInformation oldHookServiceInfo;
        private final HookServiceInformation newHookServiceInfo;

        private Map<String, Object> paramMap;

        JsonNode getOldFulfillmentImpl() {
            return oldFulfillmentImpl;
        }

        HttpContext getHttpContext() {
            return httpContext;
        }

        HookRequestInfo getHookRequestInfo() {
            return hookRequestInfo;
        }

        HookServiceInformation getOldHookServiceInfo() {
            return oldHookServiceInfo;
        }

        HookServiceInformation getNewHookServiceInfo() {
            return newHookServiceInfo;
        }

        Map<String, Object> getParamMap() {
            return paramMap;
        }

        void setParamMap(Map<String, Object> paramMap) {
            this.paramMap = paramMap;
        }

        private HookParams(JsonNode oldFulfillmentImpl, HttpContext httpContext, HookRequestInfo hookRequestInfo,
                HookServiceInformation oldHookServiceInfo, HookServiceInformation newHookServiceInfo) {
            this.oldFulfillmentImpl = oldFulfillmentImpl;
            this.httpContext = httpContext;
            this.hookRequestInfo = hookRequestInfo;
            this.oldHookServiceInfo = oldHookServiceInfo;
            this.newHookServiceInfo = newHookServiceInfo;
        }
    }
}
