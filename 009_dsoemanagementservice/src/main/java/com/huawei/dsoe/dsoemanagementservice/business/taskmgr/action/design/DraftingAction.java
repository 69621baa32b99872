/*
 * Runs the design stage for a single service: it sends a drafting request to the drafting service
 * and hands the returned ImplResult to DesignResultProcessor. doTask builds the request from the
 * current service in the action parameter. The previous drafting implementation is taken first
 * from the stored preDraftingImplID and otherwise from ActionParameterOperator.getPreImpl. The
 * request is then sent through draftingExecute with the thread's global HttpContext. Retry repeats
 * the whole call, and rollback reports success without undoing anything.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.design;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.api.delegate.DraftingResourceDelegateV2;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ActionParameterOperator;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.DesignResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.common.parser.ServiceTypeParser;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 设计阶段DraftingAction
 */
@Component("DraftingAction")
public class DraftingAction extends AbstractAction {
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DraftingAction.class);

    @Resource
    private DraftingResourceDelegateV2 draftingResourceDelegate;

    /**
     * 构造函数
     */
    public DraftingAction() {
        // Design states go to the base class in the same positions as the check states in
        // CheckAction, with CHECKED in the last slot where the check stage has ROLLBACKED.
        super(ProvisionStateEnum.DESIGNING, ProvisionStateEnum.DESIGNED, ProvisionStateEnum.DESIGNFAILED,
            ProvisionStateEnum.CHECKED);
    }

    @Override
    public ActionResult doTask(final ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();

        // 构建DraftingRequest
        DraftingRequest draftingReq = buildDraftingRequest(parameter);

        // Logs the service together with the package name derived from its type and version before
        // the remote call.
        LOGGER.warn("design start:{},{}", LogHelper.log(currService), draftingReq.getPackageName());

        // Uses the HttpContext held for the current thread rather than one carried in the action
        // parameter.
        HttpContext globalHttpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();

        // 调用Drafting服务的接口
        ImplResult draftResult =
            draftingResourceDelegate.draftingExecute(globalHttpContext, currService.getId(), draftingReq);
        // The ActionResult returned to the state machine comes entirely from
        // DesignResultProcessor's handling of the drafting reply.
        return DesignResultProcessor.getInstance().dealDraftResult(parameter, currService, draftResult);
    }

    /**
     * 重试
     * @param parameter ActionParameter
     * @return ActionResult
     * @throws ServiceException ServiceException
     */
    @Override
    public ActionResult retryTask(ActionParameter parameter) throws ServiceException {
        // Retry rebuilds the request from the same parameter and calls the drafting service again.
        return doTask(parameter);
    }

    /**
     * Rollback has no remote step; it reports success and leaves the service data unchanged.
     */
    @Override
    public ActionResult rollbackTask(ActionParameter parameter) {
        return ActionResult.TASKSUCCESS;
    }

    /**
     * A preDraftingImplID that is null, that matches no record in implDao, or whose record has no
     * drafting implementation falls through to ActionParameterOperator.getPreImpl. If that lookup
     * also yields nothing, the request is sent without a previous implementation.
     */
    protected DraftingRequest buildDraftingRequest(final ActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getDataParameter().getCurrService();
        ServiceImplementation prevDraftingImpl = null;
        String preDraftingImplID = parameter.getDataParameter().getPreDraftingImplID();
        if (preDraftingImplID != null) {
            ImplInfo preImpl = implDao.getMoById(preDraftingImplID);
            if (preImpl != null) {
                prevDraftingImpl = preImpl.getDraftingImpl();
            }
        }
        if (prevDraftingImpl == null) {
            ImplInfo prevImplInfo = ActionParameterOperator.getPreImpl(parameter);
            prevDraftingImpl = null == prevImplInfo ? null : prevImplInfo.getDraftingImpl();
        }

        // No nickname is passed here, so the request's nickname stays null; the DSOE extend
        // context from the parameter is attached after the base request is built.
        DraftingRequest draftingRequest = buildDraftingReq(currService, null, prevDraftingImpl);
        draftingRequest.setDsoeExtendContext(parameter.getDsoeContext());
        return draftingRequest;
    }

    /**
     * Copies properties, node type, customized parameters, impl ID and service ID from the
     * service, and packs type and version into a package name with ServiceTypeParser. It also sets
     * the given previous implementation and nickname, and the caller in this class may pass null
     * for either.
     */
    protected DraftingRequest buildDraftingReq(final ServiceInfo serviceInfo, String nickName,
        final ServiceImplementation prevDraftingImpl) {
        DraftingRequest draftingRequest = new DraftingRequest();
        String serviceType = serviceInfo.getServiceType();
        String serviceTypeVersion = serviceInfo.getServiceTypeVersion();
        // 解析为packageName
        String packageName = ServiceTypeParser.buildPackageName(serviceType, serviceTypeVersion);

        draftingRequest.setProperties(serviceInfo.getProperties());
        draftingRequest.setImplementation(prevDraftingImpl);
        draftingRequest.setPackageName(packageName);
        draftingRequest.setNodeType(serviceInfo.getNodeType());
        draftingRequest.setCustomizedParam(serviceInfo.getRequestInfo().getCustomizedParam());
        draftingRequest.setImplID(serviceInfo.getImplID());
        draftingRequest.setServiceID(serviceInfo.getId());
        draftingRequest.setNickname(nickName);
        return draftingRequest;
    }
}
