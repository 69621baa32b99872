/*
 * Rebuilds a service's drafting impl from what fulfillment reports as deployed. execute prepares
 * the root and member requests and hands the work to the sync executor. doWork skips services
 * already marked consistent. Otherwise it loads the stored impl, retrieves the actual tree in the
 * RECOVER scenario and asks DraftingImplRecover for a new ImplInfo. On success the service is
 * switched to the new impl, after-actions run, the state becomes consistent, the work plan is
 * reset, the request is finished with 200, the impl is cached and everything is committed;
 * otherwise recovery fails with an exception.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.ServiceOperationHandlerImpl;
import com.huawei.dsoe.dsoemanagementservice.handle.helper.DraftingImplRecover;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.ServiceTypeVersionUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
public class SyncBottom2TopHandler extends SyncBaseHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SyncBottom2TopHandler.class);

    @Autowired
    @Lazy
    private ServiceOperationHandlerImpl serviceOperationHandler;

    @Lazy
    @Autowired
    private DraftingImplRecover draftImplRecover;

    /**
     * The root request is built before members are loaded so their requests can take its ID as
     * parent. The root request is returned as soon as the work is handed off; in async mode the
     * work may still be running.
     */
    public RequestInfo execute(ServiceInfo targetService, OperationReqPara reqPara)
        throws ServiceException {
        LOGGER.warn("syncBottom2Top {} start", targetService.getId());

        RequestInfo rootRequest = buildRequest(targetService, reqPara, ActionType.SYNC);
        // The member tree is loaded before member requests are built; a null includeAllMembers
        // parses as false.
        dbCommitter.buildMemberService(targetService,
            Boolean.parseBoolean(reqPara.getIncludeAllMembers()), reqPara.getIncludeMemberList());
        buildRequest(targetService, reqPara, ActionType.SYNC, rootRequest.getId());
        doPreHook(targetService, ActionType.SYNC);

        ThreadContextTransfer threadContext = buildThreadContext();
        doAsyncTask(targetService, rootRequest, threadContext);
        return rootRequest;
    }

    @Override
    public String doWork(ServiceInfo targetService) throws ServiceException {
        // An already consistent service returns null, meaning success, without contacting
        // fulfillment.
        if (isConsist(targetService)) {
            LOGGER.warn("syncBottom2Top service is Consistent, serviceID:{}.",
                targetService.getId());
            return null;
        }

        ImplInfo oldImplInfo = dbCommitter.queryImpl(targetService.getImplID());
        ServiceTypeVersionUtil.updateServiceTypeVersion(oldImplInfo, targetService);
        ServiceImplExt actualImpl = implBaseHelper.getActualImpl(targetService, oldImplInfo,
            Scenario.RECOVER);
        ImplInfo newImplInfo = draftImplRecover.recover(targetService, actualImpl,
            oldImplInfo.getDraftingImpl());

        // Recovery counts only when the new impl exists and carries a drafting impl.
        if (newImplInfo != null && newImplInfo.getDraftingImpl() != null) {
            // The impl ID is switched first, so the after-actions and the commit below refer to
            // the new impl.
            targetService.setImplID(newImplInfo.getId());
            executeAfterAction(targetService, newImplInfo);
            targetService.setConsistentState(ConsistentStateEnum.TRUE.getName());
            serviceOperationHandler.resetWorkPlan(oldImplInfo, newImplInfo);
            buildFinishRequest(targetService.getRequestInfo(), 200, null);
            // The new impl is cached under its own ID.
            SyncExecutor.IMPL_CACHE.get().put(newImplInfo.getId(), newImplInfo);
            targetService.setUpdateTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
            dbCommitter.commitAll(targetService, newImplInfo);
            LOGGER.warn("syncBottom2Top {} finished", targetService.getId());
            return null;
        }

        LOGGER.warn("bottom impl is null, cannot perform recovery");
        // Unlike a fulfillment failure in the state sync, this failure is thrown rather than
        // returned as error text.
        throw new BadReqException(ExceptionErrorCode.FULFILLMENT_RECOVERY_FAILED);
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }
}
