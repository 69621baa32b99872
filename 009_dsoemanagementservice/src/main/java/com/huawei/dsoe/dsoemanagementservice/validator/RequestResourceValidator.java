/*
 * Validates retry, rollback, stepForward, stepBackward and child-deletion preconditions for a
 * service request, throwing BadReqException, or InnerServiceException in one case, when a rule is
 * broken. Most paths load or receive the service and then call isSameRequestIdAndFinished, which
 * requires the request to be the service's last request and not unfinished. Services are read
 * through the uncommitted service DAO, the common service validator or the member service DAO, all
 * injected lazily by Spring. The retry and step methods return the service they checked so the
 * caller can reuse it.
 */
package com.huawei.dsoe.dsoemanagementservice.validator;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 对请求的重试、回滚、stepForward和stepBackward操作进行校验
 * 
 */
@Component
@Lazy
public class RequestResourceValidator {

    /**
     * log
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestResourceValidator.class);

    /**
     * Used by retry to confirm the service exists when no dryrun-delete record is found.
     */
    @Resource
    @Lazy
    private ServiceCommonValidator serviceValidator;

    /**
     * Uncommitted service store, read by retry and by both step checks.
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    private ServiceDao unCommitServiceDao;
    
    /** member service dao*/
    @Resource(name="memberServiceDao")
    @Lazy
    private MemberServiceDaoImpl memberServiceDao;
    
    /**
     * <br>
     * 1 Request不能为autorollback的请求</br> <br>
     * 2 requestID为service的last request且已完成</br> <br>
     * 3 回滚失败的请求不能重试</br> <br>
     *
     * @param requestInfo request信息
     * @return service信息
     * @throws BadReqException 异常信息
     */
    public ServiceInfo validateRetryRequest(RequestInfo requestInfo) throws ServiceException {
        // Combined service and request id, used only in log messages.
        String logSrId = LogHelper.log(requestInfo.getServiceID(), requestInfo.getId());

        // 判断该request是否autorollback
        if (StringUtils.equals(requestInfo.getIsAutoRollback(), "true")) {
            // 该请求是autorollback，抛出异常
            LOGGER.error("Auto Rollback Request {} can not Retry.", logSrId);
            // The flag is compared as the exact string "true", so null or any other spelling is
            // not treated as auto-rollback.
            throw new BadReqException(ExceptionErrorCode.SERVICE_RETRY_AUTOROLLBACK);
        }

        // Null unless the uncommitted service exists with intent TERMINATEDINACTIVE; in that case
        // the existence check below is skipped.
        ServiceInfo serviceInfo = getDryrunDelRetryService(requestInfo);

        // 重试的服务依然存在，不是dryrun del并且依然存在的失败数据，仍执行服务存在校验
        if (serviceInfo == null) {
            // 判断该服务是否存在
            serviceInfo = serviceValidator.validateExistAndReturnService(requestInfo.getServiceID());
        }

        // 判断该requestId是否为最后一个request
        isSameRequestIdAndFinished(requestInfo.getId(), requestInfo.getIsFinished(), serviceInfo, logSrId);

        // 根据服务的期望状态判断是否是回滚用例，如果是回滚用例，则不能重试，抛出异常
        if (StringUtils.equals(serviceInfo.getIntentProvisonState(), ProvisionStateEnum.ROLLBACKED.getName())) {
            // 回滚失败的请求不可以进行retry操作
            LOGGER.error("Rollback failed Request {} can not Retry.", logSrId);
            throw new BadReqException(ExceptionErrorCode.SERVICE_RETRY_AUTOROLLBACK);
        }

        // Either the uncommitted dryrun-delete service or the service returned by the existence
        // check.
        return serviceInfo;
    }

    /**
     * 查询dryrun删除失败的待提交服务，期望状态为terminatedInactive时返回该服务，不进行具体状态校验
     *
     * @param requestInfo 请求信息
     * @return dryrun删除失败的服务
     */
    private ServiceInfo getDryrunDelRetryService(RequestInfo requestInfo) throws ServiceException {
    
        // Looked up by the request's service id; a missing record is handled by the null test
        // below.
        ServiceInfo unCommittedServiceInfo = unCommitServiceDao.getMoById(requestInfo.getServiceID());

        // 待提交服务存在且为dryrun del的失败数据，直接返回该服务
        if (unCommittedServiceInfo != null
            && ProvisionStateEnum.TERMINATEDINACTIVE.getName().equals(unCommittedServiceInfo.getIntentProvisonState())){
            LOGGER.warn("Retry dryrun delete failed service:{}.", unCommittedServiceInfo.getId());
            return unCommittedServiceInfo;
        }

        // Null tells the caller to fall back to the normal existence check.
        return null;
    }

    /**
     * 执行rollback请求的校验
     * 
     * @param requestInfo requestInfo
     * @throws BadReqException 异常信息
     */
    public void validateRollbackFailedRequest(RequestInfo requestInfo, ServiceInfo serviceInfo) throws ServiceException {

        String logSrId = LogHelper.log(requestInfo.getServiceID(), requestInfo.getId());

        // 只有create或update或delete的请求可以进行rollBack
        isRollbackCreateOrUpdateOrDeleteService(requestInfo.getActionType(), logSrId);

        // 验证Request不进行创建成功的回滚用例。Request的状态为succeed，并且该Request的结果为成功，则抛出异常
        if (StringUtils.equals(requestInfo.getIsFinished(), IsFinish.TRUE.getName())
            && HttpCode.isSucess(requestInfo.getResultHTTPCode())
            && ProvisionStateEnum.PROVISIONED.getName().equals(requestInfo.getIntentProvisonState())) {
            // 抛出异常
            LOGGER.error("Succeed Request {} can not rollback.", logSrId);
            // Reached only when the request finished with a success code and aimed at PROVISIONED.
            // A failed request, or one aiming at another state, goes on to the next checks.
            throw new BadReqException(ExceptionErrorCode.SERVICE_REQUEST_COMPLETED);
        }

        // 版本升级失败后，暂时不支持版本升级回滚操作
        String versionUpgradeMode = requestInfo.getVersionUpgradeMode();

        // 判断当前是否为版本升级的请求
        if (VersionUpgradeMode.isVersionUpgradeScene(versionUpgradeMode)) {
            // Rejected whenever the upgrade mode marks a version-upgrade scene, whatever the
            // request's result.
            LOGGER.error("Request {} Version upgrade failed, can not do rollback.", requestInfo.getId());
            throw new BadReqException(ExceptionErrorCode.VERSION_UPGRADEFAILED_NOTSUPPORT_ROLLBACK);
        }

        // 判断该requestId是否为最后一个request
        isSameRequestIdAndFinished(requestInfo.getId(), requestInfo.getIsFinished(), serviceInfo, logSrId);
    }

    /**
     * 判断是否为create或update或者delete
     */
    public void isRollbackCreateOrUpdateOrDeleteService(String actionType, String logSrId) throws BadReqException {

        // StringUtils.equals is null-safe, so a null action type matches none of the three names
        // and is rejected.
        if (!(StringUtils.equals(actionType, ActionType.CREATE.getName())
            || StringUtils.equals(actionType, ActionType.MODIFY.getName())
            || StringUtils.equals(actionType, ActionType.DELETE.getName()))) {
            // 除了create,modify,delete，都不支持回滚功能
            LOGGER.error("{} Request {} can not rollback.", actionType, logSrId);
            throw new BadReqException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT);
        }
    }

    /**
     * 判断该requestId是否为service的last request
     *
     * @param simpleRequestId serviceInfo的request
     * @param isFinished 当前request是否完成
     * @param serviceInfo 服务信息
     * @throws BadReqException 异常信息
     */
    public void isSameRequestIdAndFinished(String simpleRequestId, String isFinished, ServiceInfo serviceInfo, String logSrId)
        throws ServiceException {

        // serviceInfo的最后一个requestId
        String curRequestId = serviceInfo.getRequestInfo().getId();

        // 判断requestId是否为当前请求
        if (!StringUtils.equals(curRequestId, simpleRequestId)) {
            // 抛出异常
            LOGGER.error("The Request is not the last request of Service {}.", logSrId);
            // A request that is not the service's last one conflicts; two null ids count as equal
            // under StringUtils.equals.
            throw new BadReqException(ExceptionErrorCode.SERVICE_MODIFY_CONFLICT);
        }

        // 判断该请求是否已完成
        IsFinish requestFinished = IsFinish.fromName(isFinished);
        // Only an IsFinish.FALSE result blocks; TRUE, or any other result of fromName, lets the
        // operation go on.
        if (IsFinish.FALSE.equals(requestFinished)) {
            LOGGER.error("Request {} does not finish.", logSrId);
            // Passes status 409 and the service name as the message argument.
            throw new BadReqException(ExceptionErrorCode.OPER_UNFINISHEDSERVICE_CONFLICT, 409, new String[] {serviceInfo.getName()});
        }
    }

    /**
     * 执行rollback请求的校验
     *
     * @param requestInfo requestInfo
     * @param serviceInfo service information
     * @throws ServiceException 异常信息
     */
    public void validateRollbackUnCommittedRequest(RequestInfo requestInfo, ServiceInfo serviceInfo) throws ServiceException {

        String logSrId = LogHelper.log(requestInfo.getServiceID(), requestInfo.getId());

        // 只有create或update或delete的请求可以进行rollBack
        isRollbackCreateOrUpdateOrDeleteService(requestInfo.getActionType(), logSrId);

        // 判断该requestId是否为最后一个request
        isSameRequestIdAndFinished(requestInfo.getId(), requestInfo.getIsFinished(), serviceInfo, logSrId);

        // At this point the action is already create, modify or delete, because the call above
        // throws otherwise.
        String actionType = requestInfo.getActionType();

        // dryrun删除的请求允许回滚
        if (ActionType.DELETE.getName().equals(actionType) && ProvisionStateEnum.TERMINATEDINACTIVE
            .getName()
            .equals(serviceInfo.getIntentProvisonState())) {

            // A delete whose service intent is TERMINATEDINACTIVE, a dryrun delete, may be rolled
            // back.
            return;
        }

        // 只有create或update的请求可以进行rollBack
        if (!(StringUtils.equals(actionType, ActionType.CREATE.getName()) || StringUtils.equals(actionType, ActionType.MODIFY.getName()))) {
            // 除了create,modify都不支持回滚功能
            LOGGER.error("{} request {} can't support rollback!", actionType, logSrId);
            // Because of the earlier action check, this throw is reached only for a delete whose
            // service intent is not TERMINATEDINACTIVE.
            throw new BadReqException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT);
        }
    }

    /**
     * stepForward校验
     * 
     * @param requestInfo requestInfo
     * @param intentProvisionState 期望部署状态
     * @return 服务信息
     */
    public ServiceInfo validateStepForwardRequest(RequestInfo requestInfo, String intentProvisionState) throws ServiceException {

        // 该请求已完成，并且该请求的httpCode为成功
        if (StringUtils.equals(requestInfo.getIsFinished(), IsFinish.TRUE.getName())
            && HttpCode.isSucess(requestInfo.getResultHTTPCode())) {

            // 校验service的provisionState、intentProvisionState
            ServiceInfo serviceInfo = unCommitServiceDao.getMoById(requestInfo.getServiceID());
            // Only reached for a finished request with a success code; unlike stepBackward, no
            // last-request check is made here.
            if (null == serviceInfo) {
                // 组件服务不存在
                throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST);
            }
            ProvisionStateEnum curProvisionState = ProvisionStateEnum.fromName(serviceInfo.getProvisonState());
            ProvisionStateEnum targetProvisionState = ProvisionStateEnum.fromName(intentProvisionState);

            // stepForward当前状态必须小于targetProvisionState的状态
            if (!curProvisionState.equals(targetProvisionState) && curProvisionState.getValue() <= targetProvisionState.getValue()) {
                // Accepted only if the states differ and the current value is not above the
                // target's. For example, current value 2 with target value 5 passes, while equal
                // states, or current 5 with target 2, fall through to the throw.
                return serviceInfo;
            }
        }
        // Shared failure for an unfinished or unsuccessful request and for a state order that
        // doesn't move forward.
        throw new BadReqException(ExceptionErrorCode.STEPFORWARD_STATE_ERROR);
    }

    /**
     * stepBackward校验
     * 
     * @param requestInfo requestInfo
     * @param intentProvisionState 期望状态
     * @return 服务信息
     */
    public ServiceInfo validateStepBackwardRequest(RequestInfo requestInfo, String intentProvisionState) throws ServiceException {

        // 获取当前服务信息
        ServiceInfo serviceInfo = unCommitServiceDao.getMoById(requestInfo.getServiceID());
        // Unlike stepForward, the service is loaded before any request check, so a missing service
        // is reported first.
        if (null == serviceInfo) {
            // 组件服务不存在
            throw new BadReqException(ExceptionErrorCode.SERVICE_NOT_EXIST);
        }
        String logInfo = LogHelper.log(requestInfo.getServiceID(), requestInfo.getId());

        // 判断该requestId是否为最后一个request
        isSameRequestIdAndFinished(requestInfo.getId(), requestInfo.getIsFinished(), serviceInfo, logInfo);

        ProvisionStateEnum curProvisionState = ProvisionStateEnum.fromName(serviceInfo.getProvisonState());
        // A current state of TERMINATEFAILED can't step back, and this is raised as an
        // InnerServiceException rather than a bad request.
        if (curProvisionState.equals(ProvisionStateEnum.TERMINATEFAILED)) {
            throw new InnerServiceException(ExceptionErrorCode.SERVICE_ROLLBACK_NOTSUPPORT);
        }

        // 目标状态必须为designed，且与当前状态不同，才可以进行回退
        ProvisionStateEnum targetProvisionState = ProvisionStateEnum.fromName(intentProvisionState);
        // The target must be DESIGNED and differ from the current state. For example, current
        // PROVISIONED with target DESIGNED passes, while current DESIGNED with target DESIGNED, or
        // any non-DESIGNED target, is rejected.
        if (curProvisionState.equals(targetProvisionState) || !ProvisionStateEnum.DESIGNED.equals(targetProvisionState)) {
            throw new BadReqException(ExceptionErrorCode.STEP_BACKWARD_STATE_ERROR);
        }
        return serviceInfo;
    }
    
    /**
     * 如果该服务存在组件服务，需要进行依赖性校验
     *     1、该服务的子服务不为空，并且至少存在一个子服务没有删除成功，则不能删除
     *     2、该服务的子服务为空，则校验通过
     * @param serviceInfo
     * @throws ServiceException
     */
    public void checkChildrenServiceTerminated(ServiceInfo serviceInfo) throws ServiceException {
       
        // Children are looked up by this service's id through the member service DAO.
        List<ServiceInfo> serviceInfos = memberServiceDao.queryAllChildServicesByParentId(serviceInfo.getId());
        // An empty or null list passes, since CollectionUtils.isNotEmpty is false for both.
        if (CollectionUtils.isNotEmpty(serviceInfos)) {
            for (ServiceInfo service : serviceInfos) {
                // Any provision state other than TERMINATED, including null, blocks the delete,
                // and the first such child is reported by name.
                if (!ProvisionStateEnum.TERMINATED.getName().equals(service.getProvisonState())) {
                    LOGGER.error("Child Service {} does not deleted", service.getId());
                    throw new BadReqException(ExceptionErrorCode.SERVICE_DELETE_CHILD_DEPEND_FAILED, 
                        new String[] {service.getName()});
                }
            }
        }
    }
}
