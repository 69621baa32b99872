/*
 * Writes the outcome of service actions to the database by moving a service record between the
 * uncommitted store, the committed store and the history store, and by deleting or updating the
 * linked impl and request records. Most public methods take the current service from the action
 * parameter and branch on its intended provision state, or on isSuccess, which compares the
 * intended state with the state actually reached. When the parameter reports a controller check
 * error, processControllerError deletes the impl and updates the request, and the caller then
 * skips its committed-store write. The public commit and dry-run methods are marked transactional
 * with rollback on any exception.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ConsistentStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.DesignedNodeDao;
import com.huawei.dsoe.dsoemanagementservice.dao.HistoryServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.handle.NotificationHandler;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds the DAOs shared by every commit helper below; being abstract, it is only used through a
 * concrete subclass whose injected fields back these methods.
 */
@SuppressWarnings({"CyclomaticComplexity", "PMD.ExcessiveImports"})
public abstract class BaseDBCommitter implements DBCommitter<ActionParameter> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseDBCommitter.class);

    @Resource
    protected RequestDao requestDao;

    // Store for services prepared by a dry run but not yet committed; it has the same type as
    // serviceDao but is a different named bean, so swapping the two writes to the wrong store.
    @Resource(name = "uncommittedServiceDao")
    protected ServiceDao uncommittedDao;

    @Resource(name = "memberServiceDao")
    protected MemberServiceDaoImpl memberServiceDao;

    @Autowired
    protected NotificationHandler notificationHandler;

    // Keeps snapshots of the committed service taken just before it is overwritten; they are
    // purged when a termination succeeds.
    @Resource
    protected HistoryServiceDao historyServiceDao;

    @Resource
    protected ImplDao implDao;

    // Committed service store, read with getMoById before most overwrites so that the replaced
    // version can be archived or its impl removed.
    @Resource(name = "serviceDao")
    protected ServiceDao serviceDao;

    @Autowired
    protected UnionDao unionDao;

    // Cleared for the service only at the end of commitTerminateService.
    @Resource
    protected DesignedNodeDao designedNodeDao;

    /**
     * add the uncommitted service, or update it if it already exists
     *
     * @param uncommittedService the uncommit service instance
     * @throws ServiceException ServiceManagerException
     */
    protected void addOrUpdateUnCommitServiceInfo(final ServiceInfo uncommittedService) throws ServiceException {
        // Looked up by id only; a null result means no pending record yet, so the first dry run
        // inserts the record and a repeated one overwrites it.
        final ServiceInfo existedUnCmtService = uncommittedDao.getMoById(uncommittedService.getId());
        if (Objects.isNull(existedUnCmtService)) {
            uncommittedDao.addMoNoRequest(uncommittedService);
        }
        else {
            LOGGER.info("db addService update service:{}", LogHelper.log(uncommittedService));
            uncommittedDao.updateMo(uncommittedService);
        }
    }

    /**
     * add or update request
     *
     * @param uncommittedService the uncommit service instance
     * @throws ServiceException ServiceManagerException
     */
    protected void addOrUpdateRequest(final ServiceInfo uncommittedService) throws ServiceException {
        // Delegates entirely to unionDao, which is handed the whole service rather than only its
        // request info.
        unionDao.addOrUpdateRequest(uncommittedService);
    }

    /**
     * commit the modified service according to its intent provision state
     *
     * @param actionParameter global action parameter of dryrun action
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void modifyCommit(ActionParameter actionParameter) throws ServiceException {
        final ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        // Branches on the state the action aimed for, not the state reached; the PROVISIONED
        // branch does not call isSuccess at all.
        switch (ProvisionStateEnum.fromName(actionParameter.getDataParameter().getCurrService().getIntentProvisonState())) {
            case PROVISIONED:
                // On a controller check error processControllerError has already deleted the impl
                // and updated the request, so history and the committed record stay untouched.
                if (!processControllerError(actionParameter)) {
                    // The committed version is read before the update and archived, so history
                    // holds the state that this modification replaced.
                    ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
                    historyServiceDao.addMo(currentServiceInfo);
                    serviceDao.updateMo(uncommittedService);
                }
                // The pending record is removed in both branches, so a controller error still ends
                // the dry run.
                uncommittedDao.delMo(uncommittedService);
                break;
            case ROLLBACKED:
                // Chooses between rolling back a change that never reached the committed store and
                // the auto rollback of a modification.
                if (actionParameter.isRollbackUnCommited()) {
                    commitUnCommitRollback(uncommittedService);
                } else {
                    commitModifyAutoRollback(uncommittedService);
                }
                break;
            case DESIGNED:
            case PROVISIONEDINACTIVE:
                // For these states the pending record is refreshed only if it still exists;
                // nothing is inserted here.
                if (uncommittedDao.isExisted(uncommittedService.getId())) {
                    uncommittedDao.updateMo(uncommittedService);
                }
                break;
            default:
                // Any other intended state writes nothing and only logs.
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(uncommittedService.getId() + " unknown provisionState, no need to execute commit operation.");
                }
        }
    }

    /**
     * commit the service of a retried action.
     *
     * @param actionParameter the actionParameter
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitRetryServiceInfo(ActionParameter actionParameter) throws ServiceException {
        // Consistent state is set on the service object first so that every later write of
        // uncommitService carries it.
        updateServiceConsistentState(actionParameter);
        ServiceInfo uncommitService = actionParameter.getDataParameter().getCurrService();
        LOGGER.info("db commitService Retry request:{}", LogHelper.log(uncommitService));
        // Any committed version has its impl deleted up front, whether or not the retry ends in
        // termination.
        ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommitService.getId());
        if (Objects.nonNull(currentServiceInfo)) {
            LOGGER.info("Retry: delete old impl: {}", currentServiceInfo.getImplID());
            delImpl(currentServiceInfo);
        }
        // Termination counts as done only when a committed record exists and the reached state is
        // TERMINATED; with no committed record the else branch runs even for TERMINATED.
        boolean deleteSuccess = Objects.nonNull(currentServiceInfo) && ProvisionStateEnum.TERMINATED.getName().equals(
                uncommitService.getProvisonState());
        // Only the text false, in any case, means direct delete; null or any other value keeps the
        // service, updated, for the recycle bin.
        boolean deleteDirectly = StringUtils.equalsIgnoreCase(Boolean.FALSE.toString(),
                uncommitService.getRequestInfo().getToRecycleBin());
        if (deleteSuccess) {
            if (deleteDirectly) {
                requestDao.updateMo(uncommitService.getRequestInfo());
                serviceDao.delMo(currentServiceInfo);
            } else {
                serviceDao.updateMo(uncommitService);
            }
            uncommittedDao.delMo(uncommitService);
            // History and the committed impl are purged on both sub-paths; the retried service's
            // impl is deleted only on direct delete, because in the recycle case the updated
            // committed record carries that impl id.
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            historyServiceDao.delMos(hisInfoList);
            implDao.delMoById(currentServiceInfo.getImplID());
            if (deleteDirectly) {
                implDao.delMoById(uncommitService.getImplID());
            }
        } else {
            // Not a completed termination: the committed record is overwritten unless the
            // controller check failed, and the pending record is dropped either way.
            if (!processControllerError(actionParameter)) {
                serviceDao.updateMo(uncommitService);
            }
            uncommittedDao.delMo(uncommitService);
        }
    }

    /**
     * commit the termination of the service: on success its history, impl and request are removed,
     * and the service itself too when it does not go to the recycle bin
     *
     * @param actionParameter global action parameter of dryrun action
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    public <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void commitTerminateService(
            T actionParameter) throws ServiceException {
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
        // Unlike the retry path, the reached TERMINATED state alone counts as success here, and
        // deleteDirectly compares case-sensitively, so "False" keeps the service for the recycle
        // bin.
        boolean deleteSuccess = ProvisionStateEnum.TERMINATED.getName().equals(uncommittedService.getProvisonState());
        boolean deleteDirectly = Boolean.FALSE.toString().equals(uncommittedService.getRequestInfo().getToRecycleBin());
        // On a failed termination the committed version is archived to history unless the
        // controller check failed.
        if (!deleteSuccess) {
            if (!processControllerError(actionParameter)) {
                historyServiceDao.addMo(currentServiceInfo);
            }
        } else {
            // Direct delete removes the committed record; otherwise it is kept and overwritten
            // further down so it remains as a recycled entry.
            if (deleteDirectly) {
                requestDao.updateMo(uncommittedService.getRequestInfo());
                serviceDao.delMo(currentServiceInfo);
            }
            // History, the committed impl and the committed request are deleted on success whether
            // or not the service goes to the recycle bin.
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            historyServiceDao.delMos(hisInfoList);
            implDao.delMoById(currentServiceInfo.getImplID());
            requestDao.delMo(currentServiceInfo.getRequestInfo());
            if (deleteDirectly) {
                implDao.delMoById(uncommittedService.getImplID());
            }
        }
        // The committed record is overwritten with the pending one in every case except a direct
        // delete, where it is already gone, or a controller check error; for example a success
        // with recycle bin and no error writes the TERMINATED service back. Only the check is used
        // here, so the impl deletion and request update are not repeated.
        if (!(deleteSuccess && deleteDirectly) && !checkControllerError(actionParameter)) {
            serviceDao.updateMo(uncommittedService);
        }
        // The pending record and designed node data are cleared on every path.
        uncommittedDao.delMo(uncommittedService);
        designedNodeDao.delete(uncommittedService);
    }

    /**
     * commit the rollback of an uncommitted service:
     * on success the uncommitted service and its impl are deleted and the request is updated,
     * otherwise the uncommitted service is updated
     *
     * @param serviceInfo serviceinfo
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitUnCommitRollback(ServiceInfo serviceInfo) throws ServiceException {
        // On success the pending data is discarded through dealUnCommitRollback, which repeats
        // this isSuccess check; on failure the pending record is overwritten with the reported
        // state and kept.
        if (isSuccess(serviceInfo)) {
            LOGGER.warn("commitUnCommitRollback Success service: {}", LogHelper.log(serviceInfo));
            dealUnCommitRollback(serviceInfo);
        } else {
            LOGGER.warn("commitUnCommitRollback failed service {}", LogHelper.log(serviceInfo));
            uncommittedDao.updateMo(serviceInfo);
        }
    }

    /**
     * commit the auto rollback of a created service:
     * on failure the service is added and the request updated, then the uncommitted service is deleted;
     * on success the uncommitted service and its impl are deleted and the request is updated
     *
     * @param uncommittedService serviceinfo
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitCreateAutoRollback(ServiceInfo uncommittedService) throws ServiceException {
        // A failed rollback of a creation means the created service stays, so it is inserted into
        // the committed store with its request before the pending record is deleted.
        if (!isSuccess(uncommittedService)) {
            LOGGER.warn("commitCreateAutoRollback failed service: {}", LogHelper.log(uncommittedService));
            serviceDao.addMoAndUpdateRequest(uncommittedService);
            uncommittedDao.delMo(uncommittedService);
        } else {
            LOGGER.warn("commitCreateAutoRollback Success service: {}", LogHelper.log(uncommittedService));
            commitAutoRollbackSuccess(uncommittedService);
        }
    }

    /**
     * commit the auto rollback of a modified service:
     * on failure the current service goes to the history, the service is updated and the uncommitted service deleted;
     * on success the uncommitted service and its impl are deleted and the request is updated
     *
     * @param uncommittedService serviceinfo
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitModifyAutoRollback(ServiceInfo uncommittedService) throws ServiceException {
        if (!isSuccess(uncommittedService)) {
            LOGGER.warn("commitModifyAutoRollback failed service: {}", LogHelper.log(uncommittedService));
            // A failed rollback keeps the modification: the previous committed version goes to
            // history before being overwritten, as in the PROVISIONED branch of modifyCommit.
            ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
            historyServiceDao.addMo(currentServiceInfo);
            serviceDao.updateMo(uncommittedService);
            uncommittedDao.delMo(uncommittedService);
        } else {
            LOGGER.warn("commitModifyAutoRollback Success service: {}", LogHelper.log(uncommittedService));
            commitAutoRollbackSuccess(uncommittedService);
        }
    }

    /**
     * commit the auto rollback of a recyclable service:
     * on failure the current impl and request are deleted, the service is updated and the uncommitted service deleted;
     * on success the uncommitted service and its impl are deleted and the request is updated
     *
     * @param uncommittedService serviceinfo
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitRecyclableAutoRollback(ServiceInfo uncommittedService) throws ServiceException {
        if (!isSuccess(uncommittedService)) {
            LOGGER.warn("commitRecyclabeAutoRollback failed service: {}", LogHelper.log(uncommittedService));
            // The failure path deletes the impl and request referenced by the committed version
            // before overwriting that version with the pending service.
            ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
            implDao.delMoById(currentServiceInfo.getImplID());
            requestDao.delMo(currentServiceInfo.getRequestInfo());
            serviceDao.updateMo(uncommittedService);
            uncommittedDao.delMo(uncommittedService);
        } else {
            LOGGER.warn("commitRecyclabeAutoRollback Success service: {}", LogHelper.log(uncommittedService));
            commitAutoRollbackSuccess(uncommittedService);
        }
    }

    /**
     * successful auto rollback:
     * delete uncommitted service info and impl information in the DB and update request info
     *
     * @param uncommittedService serviceinfo
     * @throws ServiceException ServiceManagerException
     */
    private void commitAutoRollbackSuccess(ServiceInfo uncommittedService) throws ServiceException {
        // Shared success path of the three auto-rollback commits: the committed store is left as
        // it was, and only the pending record, its request and its impl are touched.
        uncommittedDao.delMo(uncommittedService);
        requestDao.updateMo(uncommittedService.getRequestInfo());
        LOGGER.info("AutoRollbackSuccess: delete impl of uncommittedService: {}", uncommittedService.getImplID());
        delImpl(uncommittedService);
    }

    /**
     * rollbackServiceSuccessOrForce:
     * roll back the service in db when the rollback succeeded or is forced
     *
     * @param uncommittedService from actionParameter
     * @throws ServiceException ServiceManagerException
     */
    @Transactional(rollbackFor = Exception.class)
    protected void rollbackServiceSuccessOrForce(ServiceInfo uncommittedService) throws ServiceException {
        // The whole rollback is delegated to unionDao; the force and success branches of
        // commitManualRollback both end here.
        unionDao.rollbackService(uncommittedService);
    }

    /**
     * delImpl: delete the Impl of the service
     */
    @Transactional(rollbackFor = Exception.class)
    protected void delImpl(ServiceInfo serviceInfo) throws ServiceException {
        // Null is ignored. The impl is deleted through a new ImplInfo holding only the impl id and
        // service id, whereas delMoById elsewhere takes just the id.
        if (serviceInfo != null) {
            ImplInfo implInfo = new ImplInfo();
            implInfo.setId(serviceInfo.getImplID());
            implInfo.setServiceID(serviceInfo.getId());
            implDao.delMo(implInfo);
        }
    }

    protected <T extends AbstractActionParameter<D>, D extends ActionDataParameter> void updateServiceConsistentState(
            T actionParameter) {
        ServiceInfo serviceIns = actionParameter.getDataParameter().getCurrService();
        // Without a current service nothing changes.
        if (serviceIns == null) {
            return;
        }
        String actionType = serviceIns.getRequestInfo().getActionType();
        // Consistent only if the action succeeded and it was a create, compared
        // case-insensitively, or the service was already consistent; a successful modify of an
        // UNKNOWN service stays UNKNOWN, and any failure sets UNKNOWN even for a consistent one.
        boolean consist = isSuccess(serviceIns) && (ActionType.CREATE.getName()
                .equalsIgnoreCase(actionType) || ConsistentStateEnum.TRUE.getName()
                .equalsIgnoreCase(serviceIns.getConsistentState()));
        ConsistentStateEnum consistentState = consist ? ConsistentStateEnum.TRUE : ConsistentStateEnum.UNKNOWN;
        // Only the in-memory object changes; the value reaches the database with the next write of
        // this service.
        serviceIns.setConsistentState(consistentState.getName());
    }

    protected boolean isSuccess(ServiceInfo serviceIns) {
        // Throws NullPointerException when the intended state is null; a null reached state gives
        // false.
        return serviceIns.getIntentProvisonState().equals(serviceIns.getProvisonState());
    }

    @Transactional(rollbackFor = Exception.class)
    public void commitServiceInfo(ActionParameter parameter) throws ServiceException {
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        // Same dispatch as modifyCommit, except that the PROVISIONED branch inserts the service
        // together with its request via addMoAndUpdateRequest instead of archiving and updating.
        switch (ProvisionStateEnum.fromName(serviceInfo.getIntentProvisonState())) {
            case PROVISIONED:
                if (!processControllerError(parameter)) {
                    LOGGER.info("db commitService addMoAndUpdateRequest request:{}", LogHelper.log(serviceInfo));
                    serviceDao.addMoAndUpdateRequest(serviceInfo);
                }
                uncommittedDao.delMo(serviceInfo);
                break;
            case ROLLBACKED:
                if (parameter.isRollbackUnCommited()) {
                    // Rollback of an uncommitted change uses dealUnCommitRollback; otherwise
                    // dealCommitRollback does the same writes as commitCreateAutoRollback.
                    dealUnCommitRollback(parameter.getDataParameter().getCurrService());
                } else {
                    dealCommitRollback(parameter);
                }
                break;
            case DESIGNED:
            case PROVISIONEDINACTIVE:
                if (uncommittedDao.isExisted(serviceInfo.getId())) {
                    uncommittedDao.updateMo(serviceInfo);
                }
                break;
            default:
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn("{} unknown provisionState, no need to execute commit2DB operation.",
                            LogHelper.log(serviceInfo));
                }
        }
    }

    protected void dealUnCommitRollback(ServiceInfo serviceInfo) throws ServiceException {
        // Same logic as commitUnCommitRollback but without its own transactional annotation; on
        // success the pending record goes first, then its impl, then the request update.
        if (isSuccess(serviceInfo)) {
            LOGGER.warn("dealUnCommitRollback success service {}", LogHelper.log(serviceInfo));
            uncommittedDao.delMo(serviceInfo);
            delImpl(serviceInfo);
            requestDao.updateMo(serviceInfo.getRequestInfo());
        } else {
            LOGGER.warn("dealUnCommitRollback failed service {}", LogHelper.log(serviceInfo));
            uncommittedDao.updateMo(serviceInfo);
        }
    }

    protected void dealCommitRollback(ActionParameter parameter) throws ServiceException {
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        // A failed rollback keeps the new service, inserting it with its request into the
        // committed store before the pending record is dropped.
        if (!isSuccess(parameter.getDataParameter().getCurrService())) {
            LOGGER.info("db dealCommitRollback request:{}", LogHelper.log(serviceInfo));
            serviceDao.addMoAndUpdateRequest(serviceInfo);
            uncommittedDao.delMo(serviceInfo);
        } else {
            uncommittedDao.delMo(serviceInfo);
            requestDao.updateMo(serviceInfo.getRequestInfo());
            LOGGER.info("AutoRollbackSuccess: delete impl of uncommittedService: {}", serviceInfo.getImplID());
            delImpl(serviceInfo);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void commitManualRollback(ServiceInfo uncommittedService) throws ServiceException {
        RequestInfo requestInfo = uncommittedService.getRequestInfo();
        // parseBoolean is true only for the text true, in any case; null or other text is not a
        // forced rollback.
        boolean isForceRollback = Boolean.parseBoolean(requestInfo.getIsForceRollback());
        if (isForceRollback) {
            LOGGER.warn("Commit force rollback service : {}", LogHelper.log(uncommittedService));
            // A forced rollback is recorded on the request object as finished with HTTP 200 before
            // the store rollback, whatever state the service reached.
            requestInfo.setResultHTTPCode(200);
            requestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
            rollbackServiceSuccessOrForce(uncommittedService);
        } else if (isSuccess(uncommittedService)) {
            LOGGER.warn("commitManualRollback Success service: {}", LogHelper.log(uncommittedService));
            rollbackServiceSuccessOrForce(uncommittedService);
        } else {
            LOGGER.warn("commitManualRollback failed service: {}", LogHelper.log(uncommittedService));
            // A failed manual rollback keeps the pending version by overwriting the committed
            // record with it.
            serviceDao.updateMo(uncommittedService);
            uncommittedDao.delMo(uncommittedService);
        }
    }

    /**
     * When the controller check failed, delete the impl of the current service and update its request
     *
     * @param actionParameter global action parameter of dryrun action
     * @return true if the controller check failed
     * @throws ServiceException ServiceManagerException
     */
    protected <T extends AbstractActionParameter<D>, D extends ActionDataParameter> boolean processControllerError(
            T actionParameter) throws ServiceException {
        if (checkControllerError(actionParameter)) {
            // The impl deleted is the one of the current service, and the request is updated, so
            // callers that get true skip their own committed-store write.
            implDao.delMoById(actionParameter.getDataParameter().getCurrService().getImplID());
            requestDao.updateMo(actionParameter.getDataParameter().getCurrService().getRequestInfo());
            return true;
        }
        return false;
    }

    protected <T extends AbstractActionParameter<D>, D extends ActionDataParameter> boolean checkControllerError(T actionParameter) {
        // A null parameter counts as no error.
        return actionParameter != null && actionParameter.isControllerCheckError();
    }

    @Transactional(rollbackFor = Exception.class)
    public void dryrunDelUnCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo newServiceInfo = actionParameter.getDataParameter().getCurrService();
        // Checked before addOrUpdateUnCommitServiceInfo inserts the record, so this tells a first
        // dry run from a repeated one.
        boolean uncommittedExisted = uncommittedDao.isExisted(newServiceInfo.getId());
        ImplInfo newImpl = null;
        if (!uncommittedExisted) {
            // the new impl is a copy of the previous service's impl under the new impl id
            newImpl = implDao.getMoById(actionParameter.getDataParameter().getPrevService().getImplID());
            // Only the id of the fetched object changes; the same object is also stored on the
            // data parameter as the current impl.
            newImpl.setId(newServiceInfo.getImplID());
            actionParameter.getDataParameter().setCurrImplInfo(newImpl);
            LOGGER.warn("Dry run delete service {} request {} generate Impl {}.", newServiceInfo.getId(),
                    newServiceInfo.getRequestInfo().getId(), newServiceInfo.getImplID());
        }
        addOrUpdateUnCommitServiceInfo(newServiceInfo);
        // A repeated dry run adds no impl, keeping whatever the first run added; the impl is
        // written after the pending service record.
        if (newImpl != null) {
            implDao.addMo(newImpl);
        }
        addOrUpdateRequest(newServiceInfo);
    }

    @Transactional(rollbackFor = Exception.class)
    public void dryrunDelCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        String intentProvisionState = uncommittedService.getIntentProvisonState();
        LOGGER.warn("DeleteServiceDBCommitter:dryrunDelCommit, intentProvisionState:{}.", intentProvisionState);
        // TERMINATEDINACTIVE only refreshes the pending record, TERMINATED runs the full
        // termination commit, and any other state only logs.
        switch(ProvisionStateEnum.fromName(intentProvisionState)) {
            case TERMINATEDINACTIVE:
                uncommittedDao.updateMo(uncommittedService);
                break;
            case TERMINATED:
                commitTerminateService(actionParameter);
                break;
            default:
                LOGGER.warn("{} unknown provisionState, no need to execute commit operation.", LogHelper.log(uncommittedService));
        }
    }
}
