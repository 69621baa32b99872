/*
 * Rolls a service back to a stored history snapshot using one of two policies. rollback2History
 * builds a ServiceReqPara from the snapshot's intent state and properties plus the request's
 * metadata, and stores the HttpContext in a thread-local for later hook calls. The exact policy
 * "intent-rollback" patches the current service and runs the package's patch extension. Any other
 * policy rebuilds the service from the snapshot with its provision state reset to DESIGNED. Both
 * paths pass a MODIFY action parameter to BlackBoxOperator together with this handler, whose
 * overrides provide the pre-hooks and the database commit and uncommit.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.history;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.builder.UpdateServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.ServiceHistoryDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.client.model.HisRollbackReq;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HistoryHandler extends AbstractServiceHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryHandler.class);

    /**
     * 历史记录回退时，插件参数中设置的操作类型
     */
    private static final String HISTORY_ROLLBACK_OPERATIONTYPE = "History-Rollback";

    @Resource
    private ServiceHookInvoker serviceHookInvoker;

    @Resource
    private UpdateServiceInfoBuilder updateServiceInfoBuilder;

    @Autowired
    private BlackBoxOperator operator;

    @Resource(name= "ServiceHistoryDBCommitter")
    private ServiceHistoryDBCommitter dbCommitter;

    public CUDRspID rollback2History(HttpContext context, ServiceInfo serviceInfo,
                                     ServiceInfo hisServiceInfo, HisRollbackReq hisRollbackReq) throws ServiceException {
        ServiceReqPara serviceReqPara = makeUpdateReqFromHisRollbackReq(hisServiceInfo, hisRollbackReq);
        // This must happen before operator.execute, because executePreHook reads the context back
        // through getGlobalHttpContext.
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);

        // Only an exact match selects intent rollback; a null or any other policy string falls
        // through to complete rollback. Each branch also records its policy as the thread's
        // "operation-type" extension parameter.
        if (StringUtils.equals(hisRollbackReq.getRollbackPolicy(), "intent-rollback")) {
            ThreadContextTransfer.appendThreadExtParam("operation-type", "intent-rollback");
            return execIntentRollback(serviceInfo, serviceReqPara);
        } else {
            ThreadContextTransfer.appendThreadExtParam("operation-type", "complete-rollback");
            return execCompleteRollback(serviceInfo, hisServiceInfo, serviceReqPara);
        }
    }

    private CUDRspID execIntentRollback(ServiceInfo serviceInfo, ServiceReqPara serviceReqPara) throws ServiceException {
        // The patch starts from the current service with the flag false; the complete path starts
        // from the snapshot with the flag true.
        ServiceInfo newServiceInfo = updateServiceInfoBuilder.buildPatchServiceInfo(serviceInfo, serviceReqPara, false);

        LogHelper.log(LOGGER, "patchUpdateServiceImpl", newServiceInfo);
        // The extension of the package built at its highest version may return a replacement
        // ServiceInfo, which then becomes the target state.
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        newServiceInfo = ExtensionUtil.executePatchExtension(pkgName, serviceInfo, newServiceInfo, ServiceInfo.class);

        ActionParameter actionParam = new ActionParameter(serviceInfo, newServiceInfo, ActionType.MODIFY);
        // Only the intent path carries the pre-drafting implementation ID; both paths attach the
        // operator info held in the thread-local.
        actionParam.getDataParameter().setPreDraftingImplID(serviceReqPara.getPreDraftingImplID());
        actionParam.setRollbackPolicy("intent-rollback");
        actionParam.getDataParameter().setOperatorInfo(ThreadLocalUtil.getOperationInfo());

        return operator.execute(this, actionParam);
    }

    private CUDRspID execCompleteRollback(ServiceInfo serviceInfo, ServiceInfo hisServiceInfo,
                                          ServiceReqPara serviceReqPara) throws ServiceException {
        ServiceInfo newServiceInfo = updateServiceInfoBuilder.buildPatchServiceInfo(hisServiceInfo,
            serviceReqPara, true);
        // The state is set after the builder runs, so DESIGNED replaces whatever provision state
        // the snapshot held.
        newServiceInfo.setProvisonState(ProvisionStateEnum.DESIGNED.getName());

        ActionParameter actionParam = new ActionParameter(serviceInfo, newServiceInfo, ActionType.MODIFY);
        actionParam.setRollbackPolicy("complete-rollback");
        actionParam.getDataParameter().setOperatorInfo(ThreadLocalUtil.getOperationInfo());

        return operator.execute(this, actionParam);
    }

    /**
     * Timing, comment, ID, timeout and auto-rollback settings come from the rollback request,
     * while the intent state and properties come from the snapshot.
     */
    private ServiceReqPara makeUpdateReqFromHisRollbackReq(ServiceInfo hisServiceInfo,
                                                           HisRollbackReq hisRollbackReq) {
        ServiceReqPara serviceReqPara = new ServiceReqPara();
        serviceReqPara.setIsAutoRollback(hisRollbackReq.getIsAutoRollback());
        serviceReqPara.setUpdateTime(hisRollbackReq.getUpdateTime());
        serviceReqPara.setReqComment(hisRollbackReq.getReqComment());
        serviceReqPara.setRequestID(hisRollbackReq.getRequestID());
        serviceReqPara.setReqTimeout(hisRollbackReq.getReqTimeout());
        serviceReqPara.setIntentProvisonState(hisServiceInfo.getIntentProvisonState());
        serviceReqPara.setProperties(hisServiceInfo.getProperties());
        serviceReqPara.setCustomizedParam(constructCustomParaJsonNode());
        return serviceReqPara;
    }

    /**
     * Always produces the same node, {"fulfillment":{"ignoreStatus":true}}, and uses the mapper
     * variant obtained from getMapperWithNull.
     */
    private JsonNode constructCustomParaJsonNode() {
        Map<String, Object> fulfillmentMap = Maps.newHashMap();
        fulfillmentMap.put("ignoreStatus", Boolean.TRUE);

        Map<String, Object> customizedParamMap = Maps.newHashMap();
        customizedParamMap.put("fulfillment", fulfillmentMap);

        return JsonUtil.getMapperWithNull().convertValue(customizedParamMap, JsonNode.class);
    }


    @Override
    public void initActionParameter(ActionParameter actionParameter) throws ServiceException {

    }

    @Override
    public void executePreHook(ActionParameter actionParameter) throws ServiceException {
        HttpContext context =  HttpContextThreadLocalUtil.getGlobalHttpContext();
        HookPluginParam pluginParam = new HookPluginParam(actionParameter);
        // The previous service is passed as the old info and the current one as the new info, and
        // the fixed operation type marks the call as a history rollback.
        pluginParam.setHttpContext(context)
            .setRequestInfo(actionParameter.getDataParameter().getCurrService().getRequestInfo())
            .setOldServiceInfo(actionParameter.getDataParameter().getPrevService())
            .setNewServiceInfo(actionParameter.getDataParameter().getCurrService())
            .setActionType(actionParameter.getActionType().getName())
            .setOperationType(HISTORY_ROLLBACK_OPERATIONTYPE);
        serviceHookInvoker.preRequest(pluginParam);
        // Complete rollback receives only preRequest; preCUDService runs only for the intent
        // policy.
        if ("intent-rollback".equals(actionParameter.getRollbackPolicy())) {
            serviceHookInvoker.preCUDService(pluginParam);
        }
    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        dbCommitter.commit(actionParameter);
    }
}
