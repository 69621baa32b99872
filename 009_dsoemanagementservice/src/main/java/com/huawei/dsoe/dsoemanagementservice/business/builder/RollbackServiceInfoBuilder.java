/*
 * Prepares a single service for a manual rollback. build swaps the service's stored request for a
 * new one made by CommonHandler, sets the force-rollback flag on it, and sets the intended state
 * to ROLLBACKED. initActionParameter marks an action parameter as a manual ROLLBACK job and then
 * calls prepareRollbackParameter. That method checks the current provisioning state, maps a failed
 * state back to its stage state, resets the request's progress, and supplies a previous snapshot
 * from ServiceDao for MODIFY and DELETE requests. Both paths change the ServiceInfo objects they
 * are given instead of copying them.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 回退请求的ServiceInfo构建类
 *
 */
@Component
public class RollbackServiceInfoBuilder {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(RollbackServiceInfoBuilder.class);

    @Autowired
    private CommonHandler commonHandler;

    @Resource
    private ServiceDao serviceDao;

    /**
    * @param currentServiceInfo 待构造ServiceInfo
    * @param context HttpContext
    * @param isForceRollback 是否强制回退
    * @return ServiceInfo
    * @throws ServiceException
    */
    public ServiceInfo build(final HttpContext context, ServiceInfo currentServiceInfo,
            final String isForceRollback)
            throws ServiceException {
        RequestInfo requestInfo = currentServiceInfo.getRequestInfo();

        ActionType actionType = ActionType.fromName(requestInfo.getActionType());
        // The action type, id, comment and timeout come from the stored request; the fourth
        // argument is always the string "false".
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(actionType, requestInfo.getId(),
                requestInfo.getReqComment(),
                Boolean.FALSE.toString(), requestInfo.getReqTimeout());
        // The request returned here replaces the original on the service, so the force flag set
        // next is carried only by the new request.
        requestInfo = commonHandler.makeRequestInfo(context, currentServiceInfo,
                reqBasicInfo, null);
        requestInfo.setIsForceRollback(isForceRollback);

        currentServiceInfo.setRequestInfo(requestInfo);
        // Only the intended state changes here; the current provisioning state stays as stored,
        // unlike in prepareRollbackParameter.
        currentServiceInfo.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
        return currentServiceInfo;
    }

    /**
    * @param actionParameter 待构造ActionParameter
    * @throws ServiceException
    */
    public void initActionParameter(ActionParameter actionParameter) throws ServiceException {
        // Both flags are set before the shared preparation runs, and they stay set even if that
        // preparation throws.
        actionParameter.setManualRollback(true);
        actionParameter.setJobType(JobType.ROLLBACK);
        prepareRollbackParameter(actionParameter);
    }

    /**
    * @param parameter 待构造ActionParameter
    * @throws ServiceException
    */
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter>
            void prepareRollbackParameter(T parameter)
        throws ServiceException {
        ServiceInfo currentService = parameter.getDataParameter().getCurrService();
        ProvisionStateEnum currentState = ProvisionStateEnum.fromName(currentService.getProvisonState());

        // 检测是否允许回退
        if (!StateMgr.getInstance().isFailedState(currentState) && !StateMgr.getInstance().isStageState(currentState)
            && currentState != ProvisionStateEnum.INIT) {
            LOGGER.error("{} TaskMgr:preRollback currentState is invlaid.currentState:{}",
                    LogHelper.log(parameter.getDataParameter().getCurrService()),
                    currentState.getName());
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_SUCCESS);
        }

        // 清理预配状态
        if (StateMgr.getInstance().isFailedState(currentState) && !ProvisionStateEnum.TERMINATEFAILED
            .equals(currentState)) {
            currentState = StateMgr.getInstance().getStageState(currentState);
        }
        currentService.setProvisonState(currentState.getName());
        currentService.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());

        RequestInfo requestInfo = currentService.getRequestInfo();
        requestInfo.setIntentProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
        // The request is reset to unfinished and to start progress, so the rollback job tracks it
        // from the beginning.
        requestInfo.setIsFinished(IsFinish.FALSE.getName());
        requestInfo.setProgress(RequestProgressEnum.START_PROGRESS.getValue());

        ServiceInfo prevService = parameter.getDataParameter().getPrevService();
        // A previous snapshot is looked up only when the caller has not supplied one.
        if (null == prevService) {
            requestInfo = currentService.getRequestInfo();
            ActionType actionType = ActionType.fromName(requestInfo.getActionType());
            // For MODIFY or DELETE, the previous snapshot is the stored record with the same id,
            // and a missing record ends with a 404 InnerServiceException. For any other action
            // type, prevService stays null and null is stored.
            if (actionType.equals(ActionType.MODIFY) || actionType.equals(ActionType.DELETE)) {
                prevService = serviceDao.getMoById(currentService.getId());
                if (null == prevService) {
                    LOGGER.error("preService {} is null.", currentService.getId());
                    throw new InnerServiceException(ExceptionErrorCode.SERVICE_NOT_EXIST, 404);
                }
            }

            parameter.getDataParameter().setPrevService(prevService);
        }
    }
}
