/*
 * Handles the modify case of batch recovery: it validates the target service, merges the request's
 * patch into a new ServiceInfo, runs the patch extension and root hook, then builds a
 * ServiceCompleteModel tree and hands it to executeAllService before collecting the outcome. The
 * call blocks until the whole tree has run, because executeAllService waits on every level. It
 * also fills contextParamMap with the service id and name for its caller.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.builder.PatchServiceCompleteBuilder;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchRecoverFlowSubType;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqParaWrapper;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceCommonValidator;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class UpdateRecoverProcComponent extends RecoverProcComponent {

    @Resource
    @Lazy
    private ServiceCommonValidator serviceCommonValidator;

    @Autowired
    @Lazy
    private ServiceHandler serviceHandler;

    @Resource
    @Lazy
    private ServiceResourceValidator serviceResourceValidator;

    @Override
    public void process(HttpContext httpContext, RecoverReqPara recoverReqPara, RecoverTaskManager taskManager,
        Map<String, String> contextParamMap)
        throws ServiceException {
        // The log routing key is set early when the service type is already known, and set again
        // after validation once it may have been filled from the stored service.
        if (StringUtils.isNotEmpty(taskManager.getServiceType())) {
            ThreadContext.put("ROUTINGKEY",
                LogModuleEnum.BATCH_RECOVER.getValue() + File.separator + taskManager.getServiceType());
        }
        ServiceReqPara reqPara = recoverReqPara.getReqPara();
        // Automatic rollback is switched off on the request before it is wrapped and merged.
        reqPara.setIsAutoRollback("false");
        ServiceReqParaWrapper serviceReqParaWrapper = new ServiceReqParaWrapper(reqPara);
        String serviceId = serviceReqParaWrapper.getId();
        contextParamMap.put("id", serviceId);
        // 检查是否存在
        ServiceInfo oldServiceInfo = serviceCommonValidator.validateExistAndReturnService(serviceId);
        // These checks run on the stored service before any merge or execution.
        serviceResourceValidator.validateWhiteBoxPatchService(oldServiceInfo);
        serviceResourceValidator.checkName(oldServiceInfo, serviceReqParaWrapper);
        // The name is taken from the stored service rather than from the request.
        contextParamMap.put("name", oldServiceInfo.getName());
        if (StringUtils.isEmpty(taskManager.getServiceType())) {
            taskManager.setServiceType(oldServiceInfo.getServiceType());
        }
        ThreadContext.put("ROUTINGKEY",
            LogModuleEnum.BATCH_RECOVER.getValue() + File.separator + taskManager.getServiceType());

        // The version is derived from the stored service's type and the requested version, then
        // written back into the request.
        String serviceTypeVersion = upgradeVersion(oldServiceInfo.getServiceType(),
            serviceReqParaWrapper.getServiceTypeVersion());
        // 替换serviceTypeVersion
        serviceReqParaWrapper.modifyProperties("serviceTypeVersion", serviceTypeVersion);
        ServiceInfo newServiceInfo = serviceHandler.mergeOrReplacePatchServiceInfoNoImpl(httpContext, oldServiceInfo,
            reqPara, true, true);

        String uriFormat = "PATCH /rest/dsoe-management/v1/services/{0}";
        // Example: a service id abc gives the request URI PATCH
        // /rest/dsoe-management/v1/services/abc.
        newServiceInfo.getRequestInfo().setReqUri(MessageFormat.format(uriFormat, newServiceInfo.getId()));
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(oldServiceInfo);
        // The extension may return a different object, so later steps use its return value as
        // newServiceInfo.
        newServiceInfo = ExtensionUtil.executePatchExtension(pkgName, oldServiceInfo, newServiceInfo, ServiceInfo.class);
        preRootHook(httpContext, recoverReqPara.getActionType(), newServiceInfo, oldServiceInfo);
        // Must be set before executeAllService, which reads it on this thread and sets it on each
        // worker thread.
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        ServiceCompleteModel completeModel = new PatchServiceCompleteBuilder(newServiceInfo,
            BatchRecoverFlowSubType.getSubType(contextParamMap)).separateTree().build();
        // The stored service is kept as the root's previous state.
        completeModel.setPreServiceInfo(oldServiceInfo);
        // Results go into the map only when the flow's subType is a root subtype.
        completeModel.setNeedPutResultIntoMap(BatchRecoverFlowSubType.isRootSubType(contextParamMap.get("subType")));
        executeAllService(completeModel, taskManager, reqPara.getCustomizedParam());
        // Runs only after executeAllService has returned, when every node of the tree has been
        // handled.
        ExecuteResultUtils.dealExecuteResult(completeModel, taskManager);
    }

}
