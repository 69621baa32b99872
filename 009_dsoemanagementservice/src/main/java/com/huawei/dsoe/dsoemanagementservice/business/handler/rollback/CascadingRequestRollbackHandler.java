/*
 * Starts a cascaded rollback of a batch request and checks whether a request may or did roll back.
 * rollbackService builds a CascadingActionParameter from the batch request, its uncommitted and
 * committed services and the force flag, then passes it to the inherited process method.
 * processAction overrides the base handler's hook: it stores the batch request and then starts the
 * asynchronous rollback executor. Callers use checkInputRequest to reject requests that cannot be
 * rolled back, and isRollBackSuccess to test a finished rollback.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.rollback;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.business.builder.RollbackServiceInfoCascadeBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.executor.cascading.CascadingRollbackExecutor;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractCascadingHandler;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CascadingRequestRollbackHandler extends AbstractCascadingHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(
            CascadingRequestRollbackHandler.class);

    /**
     * Runs the cascaded rollback off the calling thread; processAction only starts it and does not
     * wait for it.
     */
    @Autowired
    private CascadingRollbackExecutor rollbackExecutor;

    @Resource
    private RequestDao requestDao;

    /**
     * The two service lists are kept apart so the builder can treat uncommitted and committed
     * services differently; force is passed through unchanged.
     */
    public CUDRspID rollbackService(List<ServiceInfo> uncommitServices,
                                    List<ServiceInfo> commitServices,
                                    RequestInfo batchRequest,
                                    String force) throws ServiceException {
        CascadingActionParameter actionParameter =
                new RollbackServiceInfoCascadeBuilder(batchRequest, uncommitServices, commitServices,
                        force).build();
        return process(actionParameter);
    }

    /**
     * The batch request is written to the database before the async executor starts, so the
     * background work begins only after the batch record has been updated.
     */
    @Override
    protected void processAction(CascadingActionParameter actionParameter)
            throws ServiceException {

        // update batch request in db
        requestDao.updateMo(actionParameter.getBatchRequestInfo());

        // trigger async executor
        rollbackExecutor.asyncExecute(actionParameter,
                new ThreadContextTransfer());
    }

    /**
     * Checks run in a fixed order and the first failure throws: a missing request gives 404, a
     * version-upgrade request is refused, and a finished successful request is refused. A
     * non-empty parent ID is only logged. requestID is used only in log messages.
     */
    public void checkInputRequest(String requestID, RequestInfo currentRequestInfo)
            throws BadReqException {
        if (null == currentRequestInfo) {
            LOGGER.error("Request does not exist, can't do rollback operation.");
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST,
                    HttpStatus.NOT_FOUND_404);
        }

        String versionUpgradeMode = currentRequestInfo.getVersionUpgradeMode();

        // Rollback is refused for any request whose upgrade mode counts as a version-upgrade
        // scene, whatever its finish state.
        if (VersionUpgradeMode.isVersionUpgradeScene(versionUpgradeMode)) {
            LOGGER.error("Request {} version upgrade failed, can not do rollback.",
                    currentRequestInfo.getId());
            throw new BadReqException(ExceptionErrorCode.VERSION_UPGRADEFAILED_NOTSUPPORT_ROLLBACK);
        }

        // A request with a parent ID is not rejected here; validation continues with the success
        // check.
        if (StringUtils.isNotEmpty(currentRequestInfo.getParentID())) {
            LOGGER.info("Request Id {} does is not batch request id.", requestID);
        }

        // Only a request that is both finished and successful is blocked. A finished request with
        // a failed HTTP code, or an unfinished one, passes and may be rolled back.
        if (isSuccessService(currentRequestInfo)) {
            LOGGER.error("Request {} is successful, on need to rollback.", requestID);
            throw new BadReqException(ExceptionErrorCode.SERVICE_REQUEST_COMPLETED);
        }
    }

    /**
     * judge the rollback request is successful
     *
     * @return true : the rollback request is successful
     */
    public boolean isRollBackSuccess(RequestInfo request) {
        // Both conditions must hold: intent state equal to ROLLBACKED and a 2xx result code. For
        // example, ROLLBACKED with code 500 returns false.
        return (request.getIntentProvisonState().equals(ProvisionStateEnum.ROLLBACKED.getName()))
                && HttpStatus.isSuccess(request.getResultHTTPCode());
    }

    /**
     * judge the service is successful and it does not need to rollback
     */
    private boolean isSuccessService(RequestInfo currentRequestInfo) {
        // The constant is on the left of equals, so a null finish flag gives false. Example:
        // finished with code 200 gives true; finished with code 404 gives false.
        return (IsFinish.TRUE.toString().equals(currentRequestInfo.getIsFinished()))
                && HttpStatus.isSuccess(currentRequestInfo.getResultHTTPCode());
    }
}
