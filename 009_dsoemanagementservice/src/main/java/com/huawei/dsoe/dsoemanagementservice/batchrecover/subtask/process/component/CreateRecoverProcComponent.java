/*
 * Recovers a create request as a root service creation. It sets the thread's HTTP context and log
 * routing key, ensures the request has an id, and records id and name for error reporting. It then
 * validates the request, builds the service info and runs the root pre-hook. Finally it expands
 * member properties into a complete model, executes it and handles the result, in that order.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.process.component;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTree;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.builder.CreateServiceCompleteBuilder;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.enums.BatchRecoverFlowSubType;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.RecoverReqPara;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ServiceCompleteModel;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.RecoverTaskManager;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.draft.WhiteTreeDataHelper;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqParaWrapper;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.validator.ServiceResourceValidator;
import com.huawei.dsoe.loader.IESCatalogLoaderUnite;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.io.File;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CreateRecoverProcComponent extends RecoverProcComponent {
    @Resource
    @Lazy
    private CommonHandler commonHandler;

    @Resource
    @Lazy
    private ServiceResourceValidator validator;

    @Resource
    private WhiteBoxDao whiteBoxDao;

    @Override
    public void process(HttpContext httpContext, RecoverReqPara recoverReqPara, RecoverTaskManager taskManager,
                        Map<String, String> contextParamMap) throws ServiceException {
        HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);
        ServiceReqPara reqPara = recoverReqPara.getReqPara();
        // Auto rollback is switched off for every recovered create.
        reqPara.setIsAutoRollback("false");
        ServiceReqParaWrapper serviceReqParaWrapper = new ServiceReqParaWrapper(reqPara);

        // The first request handled sets the service type for the task manager; later requests
        // reuse it, so the log routing key stays the same across the task.
        if (StringUtils.isEmpty(taskManager.getServiceType())) {
            taskManager.setServiceType(serviceReqParaWrapper.getServiceType());
        }
        // The log routing key is the batch-recover module value, a file separator and the service
        // type.
        ThreadContext.put("ROUTINGKEY", LogModuleEnum.BATCH_RECOVER.getValue() + File.separator
            + taskManager.getServiceType());

        // 服务实例Id前置生成
        if (StringUtils.isEmpty(serviceReqParaWrapper.getId())) {
            // The id is generated before validation so that the context map, and so dealException,
            // always has an id to report and cache a failure under.
            serviceReqParaWrapper.modifyProperties("id", UUIDUtils.createUuid());
        }

        // Stored before validation, so a validation failure is still reported with this service's
        // id and name.
        contextParamMap.put("name", serviceReqParaWrapper.getName());
        contextParamMap.put("id", serviceReqParaWrapper.getId());
        // 资源校验
        validator.validateCreateService(reqPara);
        ServiceInfo serviceInfo = commonHandler.makeCreateServiceInfo(null, reqPara);
        // 替换requestinfo的uri
        serviceInfo.getRequestInfo().setReqUri("POST /rest/dsoe-management/v1/huge-services");
        // 新订前调用根实例钩子
        preRootHook(httpContext, ActionType.CREATE, serviceInfo, null);

        DrafterWhiteTreeData drafterWhiteTreeData = WhiteTreeDataHelper.getDrafterWhiteTreeData(serviceInfo);
        DrafterWhiteTree tree = new DrafterWhiteTree(IESCatalogLoaderUnite.getInstance(), whiteBoxDao);
        // Member properties are filled into the tree data before the builder reads it.
        WhiteTreeDataHelper.genAllPropertiesOfMembers(drafterWhiteTreeData, tree);
        ServiceCompleteModel completeModel = new CreateServiceCompleteBuilder(serviceInfo, validator).build(
            drafterWhiteTreeData);
        // The result is put into the map only when the processor tagged this request with the root
        // subtype.
        completeModel.setNeedPutResultIntoMap(
            BatchRecoverFlowSubType.isRootSubType(contextParamMap.get("subType")));
        executeAllService(completeModel, taskManager, reqPara.getCustomizedParam());
        // Runs only after all services have executed.
        ExecuteResultUtils.dealExecuteResult(completeModel, taskManager);
    }
}
