/*
 * Implements the service hook points by running Groovy scripts packaged with each service type.
 * Each public hook pairs a fixed script path with an optional parameter map in InnerParams and
 * hands off to a shared pre- or post-routine. That routine picks the current service (new if
 * present, else old) and builds the package name from its type and version. It runs the script
 * only if that package contains the file. The script receives JsonNode forms of the request and
 * service properties, and afterwards the new-service node is written back as the new service's
 * properties. Missing scripts and null inputs end the call without error.
 */
package com.huawei.dsoe.dsoemanagementservice.plugin;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.model.HookServiceInformationWrapper;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.script.GroovyExecutor;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.dsoe.plugincbb.model.HookRequestInfo;
import com.huawei.dsoe.plugincbb.model.HookServiceInformation;
import com.huawei.dsoe.plugincbb.servicehook.ServiceHook;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class PackageGroovyServiceHook implements ServiceHook {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageGroovyServiceHook.class);

    /**
     * Script paths are looked up inside the service type's package, not on the local file system.
     */
    private static final String PRE_SERVICE_HOOK_SCRIPT = "script/preServiceHook.groovy";

    private static final String PRE_MEMBER_SERVICE_HOOK_SCRIPT = "script/preMemberServiceHook.groovy";

    private static final String POST_SERVICE_HOOK_SCRIPT = "script/postServiceHook.groovy";

    /**
     * Of these, only the V2 request script and POST_REQUEST_HOOK_SCRIPT receive the extra
     * parameter map (see isV2VersionHook).
     */
    private static final String PRE_REQUEST_HOOK_SCRIPT = "script/preRequestHook.groovy";
    private static final String PRE_REQUESTV2_HOOK_SCRIPT = "script/preRequestHookV2.groovy";
    private static final String PRE_UPGRADE_HOOK_SCRIPT = "script/preUpgradeHook.groovy";

    private static final String POST_REQUEST_HOOK_SCRIPT = "script/postRequestHook.groovy";

    @Override
    public void preRequest(HttpContext httpContext, HookRequestInfo requestInfo, HookServiceInformation oldServiceInfo,
        HookServiceInformation newServiceInfo) throws ServiceException {
        // No map is passed because a non-V2 script is called with four arguments only.
        InnerParams innerParams = new InnerParams(PRE_REQUEST_HOOK_SCRIPT, null);
        execPreServiceHookImpl(httpContext, requestInfo, oldServiceInfo, newServiceInfo, innerParams);
    }

    @Override
    public void preRequestV2(HttpContext httpContext, HookRequestInfo requestInfo, HookServiceInformation oldServiceInfo,
        HookServiceInformation newServiceInfo, Map<String, Object> paramMap) throws ServiceException {
        // The caller's map reaches the script as a fifth argument.
        InnerParams innerParams = new InnerParams(PRE_REQUESTV2_HOOK_SCRIPT, paramMap);
        execPreServiceHookImpl(httpContext, requestInfo, oldServiceInfo, newServiceInfo, innerParams);
    }

    @Override
    public void preCUDService(HttpContext httpContext, HookRequestInfo requestInfo,
        HookServiceInformation oldServiceInfo, HookServiceInformation newServiceInfo) throws ServiceException {
        InnerParams innerParams = new InnerParams(PRE_SERVICE_HOOK_SCRIPT, null);
        execPreServiceHookImpl(httpContext, requestInfo, oldServiceInfo, newServiceInfo, innerParams);
    }

    @Override
    public void preCUDMemberService(HttpContext httpContext, HookRequestInfo requestInfo,
                              HookServiceInformation oldServiceInfo, HookServiceInformation newServiceInfo) throws ServiceException {
        InnerParams innerParams = new InnerParams(PRE_MEMBER_SERVICE_HOOK_SCRIPT, null);
        execPreServiceHookImpl(httpContext, requestInfo, oldServiceInfo, newServiceInfo, innerParams);
    }

    @Override
    public void postService(HookRequestInfo requestInfo, HookServiceInformation oldServiceInfo,
        JsonNode oldFulfillmentImpl, HookServiceInformation newServiceInfo) throws ServiceException {
        InnerParams innerParams = new InnerParams(POST_SERVICE_HOOK_SCRIPT, null);
        execPostServiceHookImpl(requestInfo, oldServiceInfo, oldFulfillmentImpl, newServiceInfo, innerParams);
    }

    /**
     * Not part of the overridden contract. It passes the raw HookServiceInformation and both
     * version strings to the script, with no JSON conversion and no write-back.
     */
    public void preUpgrade(HookServiceInformation hookServiceInfo,
                           String srcSvcVersion, String dstSvcVersion) throws ServiceException {
        // A null service means there is no type to build a package name from, so nothing runs.
        if (null == hookServiceInfo) {
            return;
        }

        HookServiceInformationWrapper curServiceInfoWrapper = new HookServiceInformationWrapper(hookServiceInfo);
        LOGGER.info("preUpgrade execute grovvy hook, serviceId:{}.", curServiceInfoWrapper.getId());
        String groovyFileName = PRE_UPGRADE_HOOK_SCRIPT;
        String packageName = ServiceTypeParser.buildPackageName(
            curServiceInfoWrapper.getServiceType(), curServiceInfoWrapper.getServiceTypeVersion());
        if (IESCatalogLoaderUnite.getInstance().isFileExist(packageName, groovyFileName)) {
            LOGGER.info("{} exist and execute.", groovyFileName);
            // 如果脚本文件存在，直接执行
            GroovyExecutor.execute(packageName, groovyFileName, new Object[] {hookServiceInfo, srcSvcVersion, dstSvcVersion});
        }
    }

    @Override
    public void postRequest(HookRequestInfo requestInfo, HookServiceInformation oldServiceInfo,
                            JsonNode oldFulfillmentImpl, HookServiceInformation newServiceInfo, Map<String, Object> paramMap)
            throws ServiceException {
        InnerParams innerParams = new InnerParams(POST_REQUEST_HOOK_SCRIPT, paramMap);
        execPostServiceHookImpl(requestInfo, oldServiceInfo, oldFulfillmentImpl, newServiceInfo, innerParams);
    }

    private void execPreServiceHookImpl(HttpContext httpContext, HookRequestInfo requestInfo,
        HookServiceInformation oldServiceInfo, HookServiceInformation newServiceInfo, InnerParams innerParams)
        throws ServiceException {

        // On a delete-like call where newServiceInfo is null, the old service decides which
        // package's script runs.
        HookServiceInformation curServiceInfo = null != newServiceInfo ? newServiceInfo : oldServiceInfo;
        if (null == curServiceInfo) {
            LOGGER.error("newServiceInfo and oldServiceInfo are both null, will ignore srcipt execution.");
            return;
        }

        // Request info is required because its id is logged and its JSON form is the script's
        // second argument.
        if (null == requestInfo) {
            LOGGER.error("Request info is null, will ignore script execution.");
            return;
        }

        HookServiceInformationWrapper curServiceInfoWrapper = new HookServiceInformationWrapper(curServiceInfo);
        LOGGER.info("preServiceHook execute grovvy hook, script:{} serviceId:{}, requestId:{}.",
            innerParams.getGroovyFileName(), curServiceInfoWrapper.getId(), requestInfo.getId());

        String packageName = ServiceTypeParser.buildPackageName(
            curServiceInfoWrapper.getServiceType(), curServiceInfoWrapper.getServiceTypeVersion());
        String groovyFileName = innerParams.getGroovyFileName();
        Map<String, Object> paramMap = innerParams.getParamMap();
        // The script is optional per package, and its absence is only visible as a missing info
        // log.
        if (IESCatalogLoaderUnite.getInstance().isFileExist(packageName, groovyFileName)) {
            LOGGER.info("{} exist and execute.", groovyFileName);
            // A null old or new service becomes a null script argument rather than stopping the
            // call.
            JsonNode cpRequestInfo = copyRequestInfo(requestInfo);
            JsonNode cpOldServiceProperties = copyServiceInfo(oldServiceInfo);
            JsonNode cpNewServiceProperties = copyServiceInfo(newServiceInfo);
            // Argument order must match the script's parameters: context, request, old properties,
            // new properties, and then the map for V2 scripts.
            if (isV2VersionHook(groovyFileName)) {
                GroovyExecutor.execute(packageName, groovyFileName, new Object[] {
                    httpContext, cpRequestInfo, cpOldServiceProperties, cpNewServiceProperties, paramMap
                });
            } else {
                GroovyExecutor.execute(packageName, groovyFileName, new Object[] {
                    httpContext, cpRequestInfo, cpOldServiceProperties, cpNewServiceProperties
                });
            }

            // This is the only way script edits reach the caller. The check also keeps
            // setProperties off a null newServiceInfo, because the node is null exactly when
            // newServiceInfo is.
            if (null != cpNewServiceProperties) {
                LOGGER.info("{} execute and reset newServiceInfo properties.", groovyFileName);
                newServiceInfo.setProperties(cpNewServiceProperties);
            }
        }
    }

    /**
     * Same flow as the pre routine, but without an HTTP context and with the old fulfillment JSON
     * added.
     */
    private void execPostServiceHookImpl(HookRequestInfo requestInfo, HookServiceInformation oldServiceInfo,
        JsonNode oldFulfillmentImpl, HookServiceInformation newServiceInfo, InnerParams innerParam)
        throws ServiceException {

        HookServiceInformation curServiceInfo = null != newServiceInfo ? newServiceInfo : oldServiceInfo;
        if (null == curServiceInfo) {
            LOGGER.error("newServiceInfo and oldServiceInfo are both null, will ignore srcipt execution.");
            return;
        }

        if (null == requestInfo) {
            LOGGER.error("requestInfo is null, will ignore srcipt execution.");
            return;
        }

        HookServiceInformationWrapper curServiceInfoWrapper = new HookServiceInformationWrapper(curServiceInfo);
        LOGGER.info("postCUDService execute grovvy hook,serviceId:{}, requestId:{}.",
            curServiceInfoWrapper.getId(), requestInfo.getId());

        String packageName = ServiceTypeParser.buildPackageName(
            curServiceInfoWrapper.getServiceType(), curServiceInfoWrapper.getServiceTypeVersion());
        String groovyFileName = innerParam.getGroovyFileName();
        if (IESCatalogLoaderUnite.getInstance().isFileExist(packageName, groovyFileName)) {
            LOGGER.info("{} exist and execute.", groovyFileName);
            JsonNode cpRequestInfo = copyRequestInfo(requestInfo);
            JsonNode cpOldFulfillmentImpl = copyFulfillmentImpl(oldFulfillmentImpl);
            JsonNode cpOldServiceProperties = copyServiceInfo(oldServiceInfo);
            JsonNode cpNewServiceProperties = copyServiceInfo(newServiceInfo);
            // Post scripts take old properties before the old fulfillment, the reverse of this
            // method's parameter order.
            if (isV2VersionHook(innerParam.getGroovyFileName())) {
                GroovyExecutor.execute(packageName, groovyFileName, new Object[] {
                        cpRequestInfo, cpOldServiceProperties, cpOldFulfillmentImpl, cpNewServiceProperties, innerParam.getParamMap()
                });
            } else {
                GroovyExecutor.execute(packageName, groovyFileName, new Object[] {
                    cpRequestInfo, cpOldServiceProperties, cpOldFulfillmentImpl, cpNewServiceProperties
                });
            }


            // As in the pre routine, the script's changes to the new properties replace
            // newServiceInfo's properties.
            if (null != cpNewServiceProperties) {
                LOGGER.info("{} execute and reset newServiceInfo properties.", groovyFileName);
                newServiceInfo.setProperties(cpNewServiceProperties);
            }
        }
    }

    /**
     * Jackson's convertValue turns the request object into a JsonNode tree, so the script works on
     * that tree rather than on the HookRequestInfo instance.
     */
    private JsonNode copyRequestInfo(HookRequestInfo requestInfo) {
        if (null == requestInfo) {
            return null;
        }
        return JsonUtil.getMapperWithNull().convertValue(requestInfo, JsonNode.class);
    }

    /**
     * Only the properties node is passed on. Other fields of the service information never reach
     * the script.
     */
    private JsonNode copyServiceInfo(HookServiceInformation serviceInfo) {
        if (null == serviceInfo) {
            return null;
        }
        return DeepCopyOperator.copy(serviceInfo.getProperties());
    }

    private JsonNode copyFulfillmentImpl(JsonNode oldFulfillmentImpl) {
        if (null == oldFulfillmentImpl) {
            return null;
        }
        return DeepCopyOperator.copy(oldFulfillmentImpl);
    }

    /**
     * Decides the script's arity: true adds the parameter map as a trailing argument.
     */
    private boolean isV2VersionHook(String groovyFileName) {
        return PRE_REQUESTV2_HOOK_SCRIPT.equals(groovyFileName) || POST_REQUEST_HOOK_SCRIPT.equals(groovyFileName);
    }


    /**
     * Immutable pairing of a script path with the map that V2 scripts receive; the map is null for
     * the others.
     */
    private static final class InnerParams {
        private final String groovyFileName;
        private final Map<String, Object> paramMap;

        private InnerParams(String groovyFileName, Map<String, Object> paramMap) {
            this.groovyFileName = groovyFileName;
            this.paramMap = paramMap;
        }

        public String getGroovyFileName() {
            return groovyFileName;
        }

        public Map<String, Object> getParamMap() {
            return paramMap;
        }
    }
}
