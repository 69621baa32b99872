/*
 * Persists the result of provisioning actions across several stores: staged ("uncommitted")
 * service records, committed and member service records, history snapshots, implementation
 * records, requests and designed nodes. A service is first staged through the add-or-update
 * helpers. Once the outcome is known, a commit method chooses a branch by comparing the intended
 * provision state with the actual one (isSuccess). It then moves the staged data into the
 * committed or member tables, snapshots the old data to history, or deletes the service and its
 * implementation. A controller check failure (processControllerError) deletes the implementation
 * and updates the request, and the callers then leave the committed record untouched.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.AbstractActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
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

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基础DB业务落库类
 *
 */
public abstract class BaseWhiteDBCommitter<T> implements DBCommitter<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseWhiteDBCommitter.class);
    /**
     * 请求信息DAO
     */
    @Resource
    @Lazy
    protected RequestDao requestDao;
    /**
     * 未提交业务信息DAO
     */
    @Resource(name = "uncommittedServiceDao")
    @Lazy
    protected ServiceDao uncommittedDao;
    /**
     * 成员业务信息
     */
    @Resource(name = "memberServiceDao")
    @Lazy
    protected MemberServiceDaoImpl memberServiceDao;
    /**
     * 通知处理器
     */
    @Autowired
    @Lazy
    protected NotificationHandler notificationHandler;
    /**
     * 历史业务实例DAO
     */
    @Resource
    @Lazy
    protected HistoryServiceDao historyServiceDao;
    /**
     * 业务实现DAO
     */
    @Resource
    @Lazy
    protected ImplDao implDao;
    /**
     * Committed service records. This is the same DAO type as uncommittedDao; the bean name
     * decides which table is used.
     */
    @Resource(name = "serviceDao")
    @Lazy
    protected ServiceDao serviceDao;
    /**
     * Handles writes of the request record and full service rollbacks (addOrUpdateRequest,
     * rollbackServiceSuccessOrForce).
     */
    @Autowired
    @Lazy
    protected UnionDao unionDao;
    /**
     * 未提交成员业务信息DAO
     */
    @Resource(name = "uncommittedMemberServiceDao")
    @Lazy
    protected MemberServiceDaoImpl uncommittedMemberServiceDao;

    /**
     * Used only by commitTerminateService, which removes the designed node entry of a terminated
     * service.
     */
    @Resource
    @Lazy
    protected DesignedNodeDao designedNodeDao;

    /**
     * 新增或者更新未提交业务信息
     * <p>
     * 过程：<br>
     * 1、获取未提交业务信息<br>
     * 2、更新或者新增未提交业务信息<br>
     * 
     */
    protected void addOrUpdateUnCommitServiceInfo(ServiceInfo uncommittedService) throws ServiceException {
        // A lookup by id decides between insert and update, so calling this again for the same id
        // does not create a duplicate staged row.
        ServiceInfo existedUnCmtService = uncommittedDao.getMoById(uncommittedService.getId());

        if (Objects.isNull(existedUnCmtService)) {
            // 新增未提交业务信息
            uncommittedDao.addMoNoRequest(uncommittedService);

        } else {
            // Only the update path is logged. Inserting through addMoNoRequest leaves the request
            // record to addOrUpdateRequest.
            LOGGER.info("db addService update service:{}", LogHelper.log(uncommittedService));
            // 更新未提交业务信息
            uncommittedDao.updateMo(uncommittedService);
        }
    }

    /**
     * 新增或者更新未提交请求信息
     * 
     */
    protected void addOrUpdateRequest(ServiceInfo uncommittedService) throws ServiceException {
        // The staged request is written separately from the staged service; callers stage both,
        // service first.
        unionDao.addOrUpdateRequest(uncommittedService);
    }

    /**
     * 修改业务数据落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void modifyCommit(WhiteActionParameter actionParameter) throws ServiceException {
        // The branch is chosen by the intended state, not the actual one. Whether the action
        // actually succeeded is decided later inside the rollback helpers.
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        // 根据未提交业务状态处理数据落库
        switch (ProvisionStateEnum.fromName(actionParameter.getDataParameter().getCurrService().getIntentProvisonState())) {
            // On a controller error, processControllerError has already removed the implementation
            // and updated the request, so the committed record is not touched. In every case the
            // staged row is deleted below.
            case PROVISIONED:
                if (!processControllerError(actionParameter)) {
                    // 获取旧业务状态
                    ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
                    historyServiceDao.addMo(currentServiceInfo);
                    // Member services are written through memberServiceDao, and top-level services
                    // through serviceDao.
                    if (isMemberType(uncommittedService)) {
                        memberServiceDao.updateMo(uncommittedService);
                    } else {
                        serviceDao.updateMo(uncommittedService);
                    }
                }
                uncommittedDao.delMo(uncommittedService);
                break;
            case ROLLBACKED:
                // The parameter decides whether a staged-only change is being rolled back or a
                // committed change is being undone automatically.
                if (actionParameter.isRollbackUnCommited()) {
                    commitUnCommitRollback(uncommittedService);
                } else {
                    commitModifyAutoRollback(uncommittedService);
                }
                break;

            // Intermediate states keep the service staged. The row is updated only if it already
            // exists; it is never inserted here.
            case DESIGNED:
            case PROVISIONEDINACTIVE:
                if (uncommittedDao.isExisted(uncommittedService.getId())) {
                    uncommittedDao.updateMo(uncommittedService);
                }
                break;
            // Unknown intent states persist nothing and leave the staged row in place.
            default:
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(uncommittedService.getId() + " unknown provisionState, no need to execute commit operation.");
                }
                break;
        }
    }
    private boolean isMemberType(ServiceInfo uncommittedService) {
        // A service counts as a member when it has a root id that differs from its own id. For
        // example, id "B" with root "A" is a member; id "A" with root "A", or a null root, is
        // top-level.
        return uncommittedService.getRootServiceId() != null && !uncommittedService.getId().equals(uncommittedService.getRootServiceId());
    }

    /**
     * 重试修改服务信息落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitRetryServiceInfo(WhiteActionParameter actionParameter) throws ServiceException {
        // Consistency is recomputed first, so the service object written below already carries its
        // new consistency state.
        updateServiceConsistentState(actionParameter);
        ServiceInfo uncommitService = actionParameter.getDataParameter().getCurrService();
        LOGGER.info("db commitService Retry request:{}", LogHelper.log(uncommitService));
        ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommitService.getId());
        if (Objects.nonNull(currentServiceInfo)) {
            // Whenever a committed record exists, its old implementation is removed, whatever the
            // retry outcome.
            LOGGER.info("Retry: delete old impl: {}", currentServiceInfo.getImplID());
            delImpl(currentServiceInfo);
        }
        // A retried delete counts as successful only when a committed record exists and the actual
        // state is TERMINATED.
        boolean deleteSuccess = Objects.nonNull(currentServiceInfo)
            && ProvisionStateEnum.TERMINATED.getName().equals(uncommitService.getProvisonState());
        // Only the exact string "false" means the service skips the recycle bin. A null or any
        // other value keeps it, so the committed row is updated rather than deleted.
        boolean isNotToRecycleBin = Boolean.FALSE.toString().equals(uncommitService.getRequestInfo().getToRecycleBin());
        if (deleteSuccess) {
            if (isNotToRecycleBin) {
                requestDao.updateMo(uncommitService.getRequestInfo());
                serviceDao.delMo(currentServiceInfo);
            } else {
                serviceDao.updateMo(uncommitService);
            }
            uncommittedDao.delMo(uncommitService);
            // 清理历史业务数据
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            historyServiceDao.delMos(hisInfoList);
            // 清理業務服务实现
            implDao.delMoById(currentServiceInfo.getImplID());
            if (isNotToRecycleBin) {
                implDao.delMoById(uncommitService.getImplID());
            }
        } else {
            // A non-delete retry overwrites the committed record unless there is a controller
            // error. The staged row is deleted either way.
            if (!processControllerError(actionParameter)) {
                serviceDao.updateMo(uncommitService);
            }
            uncommittedDao.delMo(uncommitService);
        }
    }

    /**
     * 账止销毁业务数据落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public <D extends ActionDataParameter> void commitTerminateService(AbstractActionParameter<D> actionParameter) throws ServiceException {
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        // The current committed record is read before any deletion, because its id, implementation
        // id and request are needed for cleanup.
        ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());

        // Unlike the retry path, success here depends only on the actual state being TERMINATED.
        boolean deleteSuccess = ProvisionStateEnum.TERMINATED.getName().equals(uncommittedService.getProvisonState());
        boolean deleteDirectly = Boolean.FALSE.toString().equals(uncommittedService.getRequestInfo().getToRecycleBin());

        // A failed termination keeps the committed record and adds a history snapshot, unless a
        // controller error already handled the request.
        if (!deleteSuccess) {
            if (!processControllerError(actionParameter)) {
                // 只保存失败请求的历史数据
                historyServiceDao.addMo(currentServiceInfo);
            }
        } else {
            // 不需要保存到回收站，直接删除请求Info和ServiceInfo
            if (deleteDirectly) {
                // The request is updated before the committed service is deleted, so the final
                // request status is kept even though the service row disappears.
                requestDao.updateMo(uncommittedService.getRequestInfo());

                serviceDao.delMo(currentServiceInfo);
            }

            // 清理历史业务数据
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            historyServiceDao.delMos(hisInfoList);

            // 清理業務服务实现
            implDao.delMoById(currentServiceInfo.getImplID());

            // 删除RequestInfo
            requestDao.delMo(currentServiceInfo.getRequestInfo());
            if (deleteDirectly) {
                implDao.delMoById(uncommittedService.getImplID());
            }
        }

        // The committed record is overwritten with the staged data unless it was deleted directly
        // or a controller error occurred. For example, a successful delete into the recycle bin
        // (deleteSuccess true, deleteDirectly false) updates the row, and so does a failed delete
        // without a controller error.
        if (!(deleteSuccess && deleteDirectly) && !checkControllerError(actionParameter)) {
            serviceDao.updateMo(uncommittedService);
        }
        // The staged row and the designed node are always removed, whatever the outcome.
        uncommittedDao.delMo(uncommittedService);

        designedNodeDao.delete(uncommittedService);

    }

    /**
     * 未提交回滚业务落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitUnCommitRollback(ServiceInfo serviceInfo) throws ServiceException {
        // Success means the rollback reached its intended state. The staged row, its
        // implementation and the request are then cleaned up by dealUnCommitRollback.
        if (isSuccess(serviceInfo)) {
            LOGGER.warn("commitUnCommitRollback Success service: {}", LogHelper.log(serviceInfo));
            dealUnCommitRollback(serviceInfo);
        } else {
            LOGGER.warn("commitUnCommitRollback failed service {}", LogHelper.log(serviceInfo));
            // A failed rollback keeps the staged row, refreshed with the latest state, so it can
            // be retried.
            uncommittedDao.updateMo(serviceInfo);
        }
    }

    /**
     * 普通自动回滚落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitModifyAutoRollback(ServiceInfo uncommittedService) throws ServiceException {
        // A failed automatic rollback leaves the modification in force: the old committed state
        // goes to history and the committed row takes the staged data.
        if (!isSuccess(uncommittedService)) {
            LOGGER.warn("commitModifyAutoRollback failed service: {}", LogHelper.log(uncommittedService));
            // 获取旧业务状态
            ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
            historyServiceDao.addMo(currentServiceInfo);
            serviceDao.updateMo(uncommittedService);
            // 清除未提交业务
            uncommittedDao.delMo(uncommittedService);
        } else {
            LOGGER.warn("commitModifyAutoRollback Success service: {}", LogHelper.log(uncommittedService));
            // A successful rollback keeps the committed record as it was and discards only the
            // staged data and its implementation.
            commitAutoRollbackSuccess(uncommittedService);
        }
    }

    /**
     * 自动回滚落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitRecyclableAutoRollback(ServiceInfo uncommittedService) throws ServiceException {
        // 根据未提交业务状态进行处理
        if (!isSuccess(uncommittedService)) {
            // For recyclable services a failed rollback deletes the implementation and request of
            // the committed record, then overwrites that record with the staged data.
            LOGGER.warn("commitRecyclabeAutoRollback failed service: {}", LogHelper.log(uncommittedService));
            // 删除新创建的资源，保持原业务状态不变
            ServiceInfo currentServiceInfo = serviceDao.getMoById(uncommittedService.getId());
            // 清理實施服务实现
            implDao.delMoById(currentServiceInfo.getImplID());
            requestDao.delMo(currentServiceInfo.getRequestInfo());
            serviceDao.updateMo(uncommittedService);
            // 清除未提交业务
            uncommittedDao.delMo(uncommittedService);
        } else {
            LOGGER.warn("commitRecyclabeAutoRollback Success service: {}", LogHelper.log(uncommittedService));
            commitAutoRollbackSuccess(uncommittedService);
        }
    }

    /**
     * Called when a rollback succeeded. It removes the staged row, records the final request state
     * and deletes the staged implementation.
     */
    private void commitAutoRollbackSuccess(ServiceInfo uncommittedService) throws ServiceException {
        uncommittedDao.delMo(uncommittedService);
        // 更新未提交请求信息
        requestDao.updateMo(uncommittedService.getRequestInfo());
        // 清理實施服务实现
        LOGGER.info("AutoRollbackSuccess: delete impl of uncommittedService: {}", uncommittedService.getImplID());
        delImpl(uncommittedService);
    }

    /**
     * 回滚，落库回滚成功或者强制回滚落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    protected void rollbackServiceSuccessOrForce(ServiceInfo uncommittedService) throws ServiceException {
        // The whole rollback write is delegated to unionDao, for both the forced and the
        // successful case.
        unionDao.rollbackService(uncommittedService);
    }

    /**
     * 清理業務服务实现 <br/>
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    protected void delImpl(ServiceInfo serviceInfo) throws ServiceException {
        // A null service is a no-op. Otherwise an ImplInfo carrying both the implementation id and
        // the owning service id serves as the delete key.
        if (serviceInfo != null) {
            ImplInfo implInfo = new ImplInfo();
            implInfo.setId(serviceInfo.getImplID());
            implInfo.setServiceID(serviceInfo.getId());
            implDao.delMo(implInfo);
        }
    }
    /**
     * 根据action parameter设置服务的一致性，递归遍历处理
     * 
     */
    protected void updateServiceConsistentState(WhiteActionParameter actionParameter) {
        // A null current service returns at once, so its member parameters are not visited either.
        ServiceInfo serviceIns = actionParameter.getDataParameter().getCurrService();
        if (serviceIns == null) {
            return;
        }

        String actionType = serviceIns.getRequestInfo().getActionType();
        // A service is consistent only if the action succeeded and it was either a CREATE
        // (case-insensitive) or already consistent. For example, a successful CREATE becomes TRUE,
        // a successful MODIFY with prior UNKNOWN stays UNKNOWN, and any failure becomes UNKNOWN
        // even if it was TRUE before.
        boolean consist = isSuccess(serviceIns)
            && (ActionType.CREATE.getName().equalsIgnoreCase(actionType) || ConsistentStateEnum.TRUE.getName().equalsIgnoreCase(serviceIns.getConsistentState()));
        ConsistentStateEnum consistentState = consist ? ConsistentStateEnum.TRUE : ConsistentStateEnum.UNKNOWN;
        serviceIns.setConsistentState(consistentState.getName());
        // Members are updated depth-first by recursion, so nested members at every level get the
        // same rule.
        if (actionParameter.getMemberActionParameterList() != null) {
            for (WhiteActionParameter member : actionParameter.getMemberActionParameterList()) {
                updateServiceConsistentState(member);
            }
        }
    }

    /**
     * Same rule and recursion as the WhiteActionParameter version, for cascading parameters.
     */
    protected void updateServiceConsistentState(CascadingActionParameter actionParameter) {
        ServiceInfo serviceIns = actionParameter.getDataParameter().getCurrService();
        if (serviceIns == null) {
            return;
        }

        String actionType = serviceIns.getRequestInfo().getActionType();
        boolean consist = isSuccess(serviceIns)
            && (ActionType.CREATE.getName().equalsIgnoreCase(actionType) || ConsistentStateEnum.TRUE.getName().equalsIgnoreCase(serviceIns.getConsistentState()));
        ConsistentStateEnum consistentState = consist ? ConsistentStateEnum.TRUE : ConsistentStateEnum.UNKNOWN;
        serviceIns.setConsistentState(consistentState.getName());
        if (actionParameter.getMemberActionParameterList() != null) {
            for (CascadingActionParameter member : actionParameter.getMemberActionParameterList()) {
                updateServiceConsistentState(member);
            }
        }
    }

    protected boolean isSuccess(ServiceInfo serviceIns) {
        // Compares the intended and actual provision state names. For example, intent "ROLLBACKED"
        // with actual "ROLLBACKED" is a success, and intent "PROVISIONED" with actual "ROLLBACKED"
        // is not.
        return serviceIns.getIntentProvisonState().equals(serviceIns.getProvisonState());
    }
    /**
     * Add or update UnCommit ServiceInfo, Member ServiceInfo
     * 
     */
    public void addOrUpdateMemberServiceInfo(ServiceInfo uncommittedService) throws ServiceException {
        // Same insert-or-update logic as addOrUpdateUnCommitServiceInfo, but against the staged
        // member table.
        ServiceInfo existedUnCmtService = uncommittedMemberServiceDao.getMoById(uncommittedService.getId());

        if (Objects.isNull(existedUnCmtService)) {
            // 新增未提交业务信息
            uncommittedMemberServiceDao.addMoNoRequest(uncommittedService);

        } else {
            LOGGER.info("db add memberService update service:{}", LogHelper.log(uncommittedService));
            // 更新未提交业务信息
            uncommittedMemberServiceDao.updateMo(uncommittedService);
        }
    }

    /**
     * Commit member uncommitted ServiceInfo
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitServiceInfo(WhiteActionParameter parameter) throws ServiceException {
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        // 根据未提交业务状态处理数据落库
        switch (ProvisionStateEnum.fromName(serviceInfo.getIntentProvisonState())) {
            // Unlike modifyCommit, a provisioned service is added to the committed table together
            // with its request, rather than updated with a history snapshot.
            case PROVISIONED:
                if (!processControllerError(parameter)) {
                    LOGGER.info("db commitService addMoAndUpdateRequest request:{}", LogHelper.log(serviceInfo));
                    serviceDao.addMoAndUpdateRequest(serviceInfo);
                }
                uncommittedDao.delMo(serviceInfo);
                break;

            case ROLLBACKED:
                // The staged-only rollback and the automatic rollback differ in whether the
                // service ends up in the committed table.
                if (parameter.isRollbackUnCommited()) {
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
                    LOGGER.warn(LogHelper.log(serviceInfo) + " unknown provisionState, no need to execute commit2DB operation.");
                }
                break;
        }

    }

    /**
     * 未提交记录的回滚落库
     * 
     */
    protected void dealUnCommitRollback(ServiceInfo serviceInfo) throws ServiceException {
        // On success the staged row, the implementation and the request are finalized. On failure
        // only the staged row is refreshed.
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
    /**
     * 普通的自动回滚落库
     * 
     */
    protected void dealCommitRollback(WhiteActionParameter parameter) throws ServiceException {
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        // 根据未提交业务状态进行处理
        if (!isSuccess(parameter.getDataParameter().getCurrService())) {
            LOGGER.warn("db dealCommitRollback request:{}", LogHelper.log(serviceInfo));
            if (isMemberType(serviceInfo)) {
                memberServiceDao.addMoAndUpdateRequest(serviceInfo);
            } else {
                // 更新业务, 更新未提交请求信息
                serviceDao.addMoAndUpdateRequest(serviceInfo);
            }
            // 清除未提交业务
            uncommittedDao.delMo(serviceInfo);

        } else {
            // 清除未提交业务
            uncommittedDao.delMo(serviceInfo);
            // 更新未提交请求信息
            requestDao.updateMo(serviceInfo.getRequestInfo());
            // 清理實施服务实现
            LOGGER.warn("AutoRollbackSuccess: delete impl of uncommittedService: {}", serviceInfo.getImplID());
            // A successful rollback means nothing is committed: only the staged data and its
            // implementation are removed, and the request is updated.
            delImpl(serviceInfo);
        }
    }
    /**
     * Commit delete member service
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitDeleteMemberService(WhiteActionParameter memberActionParameter) throws ServiceException {
        ServiceInfo uncommittedService = memberActionParameter.getDataParameter().getCurrService();
        // Mirrors commitTerminateService against the member tables, but it does not delete a
        // designed node.
        ServiceInfo currentServiceInfo = memberServiceDao.getMoById(uncommittedService.getId());

        // Success depends only on the actual state being TERMINATED. Only the exact string "false"
        // skips the recycle bin.
        boolean deleteSuccess = ProvisionStateEnum.TERMINATED.getName().equals(uncommittedService.getProvisonState());
        boolean deleteDirectly = Boolean.FALSE.toString().equals(uncommittedService.getRequestInfo().getToRecycleBin());

        if (!deleteSuccess) {
            if (!processControllerError(memberActionParameter)) {
                // 只保存失败请求的历史数据
                historyServiceDao.addMo(currentServiceInfo);
            }
        } else {
            // 不需要保存到回收站，直接删除请求Info和ServiceInfo
            if (deleteDirectly) {
                requestDao.updateMo(uncommittedService.getRequestInfo());

                memberServiceDao.delMo(currentServiceInfo);
            }

            // 清理历史业务数据
            List<ServiceInfo> hisInfoList = historyServiceDao.getMoByServiceId(currentServiceInfo.getId());
            historyServiceDao.delMos(hisInfoList);

            // 清理業務服务实现
            implDao.delMoById(currentServiceInfo.getImplID());

            // 删除RequestInfo
            requestDao.delMo(currentServiceInfo.getRequestInfo());
            if (deleteDirectly) {
                implDao.delMoById(uncommittedService.getImplID());
            }
        }

        // The member row is overwritten unless it was deleted directly or a controller error
        // occurred.
        if (!(deleteSuccess && deleteDirectly) && !checkControllerError(memberActionParameter)) {
            memberServiceDao.updateMo(uncommittedService);
        }
        // The staged member row is deleted whatever the outcome.
        uncommittedMemberServiceDao.delMo(uncommittedService);

    }

    /**
     * 收集当前actionParameter的所有子actionParameter，递归获取所有嵌套的子actionParameter，这里不会收集actionParameter本身（根节点）
     * 
     */
    public void collectActionParameter(WhiteActionParameter actionParameter, List<WhiteActionParameter> memberActionParameters) {
        // A null or empty member list ends the recursion.
        if (CollectionUtils.isEmpty(actionParameter.getMemberActionParameterList())) {
            return;
        }

        // Collects in pre-order, depth-first, appending to the caller's list; the root itself is
        // not added. For example, a root with members A (which has member A1) and B yields [A, A1,
        // B].
        for (WhiteActionParameter memberActionParameter : actionParameter.getMemberActionParameterList()) {
            memberActionParameters.add(memberActionParameter);

            collectActionParameter(memberActionParameter, memberActionParameters);
        }
    }

    /**
     * 回滚业务数据落库
     * 
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitManualRollback(ServiceInfo uncommittedService) throws ServiceException {
        RequestInfo requestInfo = uncommittedService.getRequestInfo();
        // Boolean.parseBoolean treats null and any value other than "true" (case-insensitive) as
        // false.
        boolean isForceRollback = Boolean.parseBoolean(requestInfo.getIsForceRollback());
        if (isForceRollback) {
            LOGGER.warn("Commit force rollback service : {}", LogHelper.log(uncommittedService));
            // A forced rollback marks the request as finished with HTTP 200, whatever the actual
            // state, before it is written by the rollback.
            requestInfo.setResultHTTPCode(200);
            requestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
            rollbackServiceSuccessOrForce(uncommittedService);
        } else if (isSuccess(uncommittedService)) {
            LOGGER.warn("commitManualRollback Success service: {}", LogHelper.log(uncommittedService));
            rollbackServiceSuccessOrForce(uncommittedService);
        } else {
            LOGGER.warn("commitManualRollback failed service: {}", LogHelper.log(uncommittedService));
            // A failed manual rollback keeps the change: the committed row takes the staged data
            // and the staged row is deleted.
            serviceDao.updateMo(uncommittedService);
            uncommittedDao.delMo(uncommittedService);
        }
    }
    /**
     * controller 校验项检查失败，已落实现、更新请求则此处处理落库
     * 
     */
    protected <D extends ActionDataParameter> boolean processControllerError(AbstractActionParameter<D> actionParameter) throws ServiceException {
        // When the controller check failed, the implementation is deleted and the request updated
        // here. Returning true tells callers to skip writing the committed record.
        if (checkControllerError(actionParameter)) {
            implDao.delMoById(actionParameter.getDataParameter().getCurrService().getImplID());
            requestDao.updateMo(actionParameter.getDataParameter().getCurrService().getRequestInfo());
            return true;
        }
        return false;
    }
    /**
     * controller 校验项检查失败
     * 
     */
    protected <D extends ActionDataParameter> boolean checkControllerError(AbstractActionParameter<D> actionParameter) {
        // A null parameter counts as no controller error.
        return actionParameter != null && actionParameter.isControllerCheckError();
    }
}
