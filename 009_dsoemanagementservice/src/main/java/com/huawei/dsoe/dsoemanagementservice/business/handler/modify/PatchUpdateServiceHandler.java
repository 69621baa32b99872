/*
 * Turns patch, put, uncommitted-patch and re-drafting requests into an ActionParameter and hands
 * it, together with this handler, to the black-box operator to run. Each entry method builds the
 * new ServiceInfo through the update builder and lets the package extension named by
 * buildPackageNameMaxVer adjust it. It then wraps the old and new info in a parameter. Every entry
 * method except reDraftingService records operator info under the update-service policy. The
 * overrides at the end delegate parameter setup to the builder, and commit and uncommit to the
 * patch database committer.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.modify;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.builder.UpdateServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.update.PatchServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;
import com.huawei.dsoe.dsoemanagementservice.util.ExtensionUtil;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PatchUpdateServiceHandler extends AbstractServiceHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(PatchUpdateServiceHandler.class);

    @Autowired
    private UpdateServiceInfoBuilder serviceInfoBuilder;

    @Autowired
    private BlackBoxOperator operator;

    /**
     * Named bean; unCommit and commit below forward to it unchanged.
     */
    @Resource(name = "PatchServiceDBCommitter")
    private PatchServiceDBCommitter dbCommitter;
    public CUDRspID patchService(HttpContext context, ServiceInfo serviceInfo, ServiceReqPara serviceReqPara) throws ServiceException {
        // The extension receives both the stored and the built info, and its return value replaces
        // the built info, so whatever it returns is what the operator gets.
        ServiceInfo newServiceInfo = serviceInfoBuilder.buildPatchServiceInfo(serviceInfo, serviceReqPara, true);
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        newServiceInfo = ExtensionUtil.executePatchExtension(pkgName, serviceInfo, newServiceInfo, ServiceInfo.class);
        ActionParameter actionParam = new ActionParameter(serviceInfo, newServiceInfo, ActionType.MODIFY);
        actionParam.getDataParameter().setPreDraftingImplID(serviceReqPara.getPreDraftingImplID());
        operationLog.setOperatorInfo(actionParam, context, OperationLogPolicy.UPDATE_SERVICE);
        // Passing this handler gives the operator access to the initActionParameter, unCommit and
        // commit overrides below.
        return operator.execute(this, actionParam);
    }

    public CUDRspID patchUnCommitService(HttpContext context, ServiceInfo preServiceInfo, ServiceInfo unCommitServiceInfo, ServiceReqPara serviceReqPara)
            throws ServiceException {
        // No previous version means the action is CREATE. For example, a null preServiceInfo gives
        // CREATE, and any non-null one gives MODIFY.
        ActionType actionType = (preServiceInfo == null) ? ActionType.CREATE : ActionType.MODIFY;
        ServiceInfo newServiceInfo = serviceInfoBuilder.buildPatchUncommittedServiceInfo(unCommitServiceInfo, serviceReqPara, true);
        // The chosen type's name is written into the request info so that it matches the
        // parameter's action type set below.
        newServiceInfo.getRequestInfo().setActionType(actionType.getName());
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(unCommitServiceInfo);
        newServiceInfo = ExtensionUtil.executePatchExtension(pkgName, unCommitServiceInfo, newServiceInfo, ServiceInfo.class);
        // The constructor receives MODIFY, but setActionType then replaces it with the type chosen
        // above.
        ActionParameter actionParam = new ActionParameter(preServiceInfo, newServiceInfo, ActionType.MODIFY);
        actionParam.setActionType(actionType);
        // Only this entry method sets the rollback-uncommitted flag on its parameter.
        actionParam.setRollbackUnCommited(true);
        // Falls back to the new info's implID when the request gives none. With no
        // preDraftingImplID and a new implID of X, the parameter records X.
        String preDraftImplID = serviceReqPara.getPreDraftingImplID();
        actionParam.getDataParameter().setPreDraftingImplID(
                (preDraftImplID != null) ? preDraftImplID : newServiceInfo.getImplID());
        operationLog.setOperatorInfo(actionParam, context, OperationLogPolicy.UPDATE_SERVICE);
        return operator.execute(this, actionParam);
    }

    public CUDRspID putUpdateService(HttpContext context, ServiceInfo serviceInfo, ServiceReqPara serviceReqPara) throws ServiceException {
        ServiceInfo newServiceInfo = serviceInfoBuilder.buildPutServiceInfo(serviceInfo, serviceReqPara);
        LogHelper.log(LOGGER, "putUpdateServiceImpl", newServiceInfo);
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        // Put and re-drafting requests go through the put extension hook, while patch requests go
        // through the patch hook.
        newServiceInfo = ExtensionUtil.executePutExtension(pkgName, serviceInfo, newServiceInfo, ServiceInfo.class);
        ActionParameter actionParam = new ActionParameter(serviceInfo, newServiceInfo, ActionType.MODIFY);
        actionParam.getDataParameter().setPreDraftingImplID(serviceReqPara.getPreDraftingImplID());
        operationLog.setOperatorInfo(actionParam, context, OperationLogPolicy.UPDATE_SERVICE);
        return operator.execute(this, actionParam);
    }

    public CUDRspID reDraftingService(ServiceInfo serviceInfo, OperationReqPara serviceReqPara) throws ServiceException {
        ServiceInfo newServiceInfo = serviceInfoBuilder.buildRedraftingServiceInfo(serviceInfo, serviceReqPara);
        LogHelper.log(LOGGER, "reDrafting service", newServiceInfo);
        String pkgName = ServiceTypeParser.buildPackageNameMaxVer(serviceInfo);
        newServiceInfo = ExtensionUtil.executePutExtension(pkgName, serviceInfo, newServiceInfo, ServiceInfo.class);
        // Unlike the other entry methods, this one sets neither preDraftingImplID nor operator
        // info, and it takes no HttpContext.
        ActionParameter actionParam = new ActionParameter(serviceInfo, newServiceInfo, ActionType.MODIFY);
        return operator.execute(this, actionParam);
    }

    @Override
    public void initActionParameter(ActionParameter actionParameter) throws ServiceException {
        serviceInfoBuilder.initActionParameter(actionParameter);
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
