/*
 * Applies a cascading update: the batch members are updated in order, then the parent, and
 * services that a modify or delete leaves behind are deleted afterwards. unCommit stages the batch
 * request and all services beforehand. Each update or delete locks its service, validates it,
 * calls the task manager and commits, and records any failure on the service's request. Services
 * that belong to the batch are filtered out at every enqueue, and each successful delete can queue
 * further deletes.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor.cascading;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.delete.DeleteServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.dao.ImplDao;
import com.huawei.dsoe.dsoemanagementservice.dao.UnionDao;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component("CascadingUpdateExecutor")
@EnableAsync
public class CascadingUpdateExecutor extends CascadingAbstractAsyncExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingUpdateExecutor.class);
    @Autowired
    @Lazy
    private UnionDao unionDao;

    @Resource
    @Lazy
    private ImplDao implDao;
    @Lazy
    @Autowired
    private DeleteServiceDBCommitter deleteDBCommitter;

    @Override
    protected boolean execute(CascadingActionParameter actionParameter) throws ServiceException {
        boolean success = true;
        Deque<CascadingActionParameter> deleteQueue = new LinkedList<>();
        // Holds the ids of the parent and every member; filterDelete uses them to keep batch
        // services out of the delete queue.
        Set<String> relatedServices = getAllRelatedServices(actionParameter);
        for (CascadingActionParameter depMember : actionParameter.getMemberActionParameterList()) {
            // Stops at the first failed member, but deletes queued by earlier members stay queued.
            success = success && doUpdate(depMember);
            if (!success) {
                break;
            } else if (needDelete(depMember)) {
                addDeleteQueue(deleteQueue, filterDelete(getNeedDelMember(depMember), relatedServices));
            }
        }

        // The parent is updated only after all members succeeded. Its own result decides only
        // whether its deletes are queued and does not change the returned value.
        if (success && doUpdate(actionParameter) && needDelete(actionParameter)) {
            addDeleteQueue(deleteQueue, filterDelete(getNeedDelMember(actionParameter), relatedServices));
        }

        // Runs even after a member failure and processes whatever was already queued.
        doDelete(deleteQueue, relatedServices);
        return success;
    }

    /**
     * Processes the queue until it is empty or a delete fails, which leaves the remaining entries
     * unprocessed. Each successful delete enqueues its own dependents, filtered the same way.
     */
    private void doDelete(Deque<CascadingActionParameter> deleteQueue,Set<String> relatedServices) throws ServiceException {
        while (!deleteQueue.isEmpty()) {

            CascadingActionParameter parameter = deleteQueue.poll();
            boolean success = doDelete(parameter);
            if (!success) {
                break;
            } else {
                addDeleteQueue(deleteQueue,filterDelete(getNeedDelMember(parameter),relatedServices));

            }

        }
    }

    private boolean doDelete(CascadingActionParameter parameter) throws ServiceException {

        if (!tryLock(parameter)) {
            return false;
        }

        try {
            int result = validator.validate(parameter.getActionParameter(), false);
            // Only results other than 0 and -1 go to the task manager; 0 returns true and -1
            // returns false with no change.
            if (result != 0 && result != -1) {
                deleteDBCommitter.unCommitOne(parameter.getActionParameter());
                boolean success = callTaskMgr(parameter);
                deleteDBCommitter.commitOne(parameter.getActionParameter());
                return success;
            } else {
                return result == 0;
            }
        } catch (ServiceException e) {
            updateRequestError(parameter, e);
            saveAndFinishRequest(parameter.getDataParameter().getCurrService().getRequestInfo(), false);
            return false;
        } finally {
            cascadeLockOperator.unLock(parameter.getDataParameter().getCurrService());
        }
    }

    /**
     * Stages one service: any uncommitted copy with the same id is removed along with its
     * implementation before the service and its current implementation are added through unionDao.
     */
    private void doUncommit(CascadingActionParameter actionParameter) throws ServiceException {
        String serviceID = actionParameter.getDataParameter().getCurrService().getId();
        ServiceInfo existService = uncommittedDao.getMoById(serviceID);
        if (existService != null) {
            implDao.delMoById(existService.getImplID());
            uncommittedDao.delMoAndRequest(existService);
        }
        unionDao.addService(actionParameter.getDataParameter().getCurrService(),
                actionParameter.getDataParameter().getCurrImplInfo());
    }

    private boolean doUpdate(CascadingActionParameter actionParameter) throws ServiceException {
        boolean succeed = false;
        if (!tryLock(actionParameter)) {
            return false;
        }
        try {
            // The result is ignored; only a ServiceException from validation stops the update.
            validator.validate(actionParameter.getActionParameter(), true);

            succeed = callTaskMgr(actionParameter);
            // Commits whether or not the task manager call succeeded.
            commit(actionParameter);

            return succeed;
        } catch (ServiceException ex) {
            LOGGER.warn("execute One CascadingActionParameter validate failed", ex);
            updateRequestError(actionParameter, ex);
            saveAndFinishRequest(actionParameter.getDataParameter().getCurrService().getRequestInfo(), false);
            return false;
        } finally {
            cascadeLockOperator.unLock(actionParameter.getDataParameter().getCurrService());
        }
    }

    @Override
    protected void rollBack(CascadingActionParameter actionParameter) throws ServiceException {
        LOGGER.info("execute rollback service {}", actionParameter.getDataParameter().getCurrService().getId());
    }

    /**
     * Stores the batch request, then stages the parent followed by each member.
     */
    public void unCommit(CascadingActionParameter actionParameter) throws ServiceException {
        requestDao.addMo(actionParameter.getBatchRequestInfo());
        doUncommit(actionParameter);
        for (CascadingActionParameter depMember : actionParameter.getMemberActionParameterList()) {
            doUncommit(depMember);
        }

    }

    private void commit(CascadingActionParameter actionParameter) throws ServiceException {
        unionDao.commitService(actionParameter.getDataParameter().getCurrService());
    }

    /**
     * Only MODIFY and DELETE can leave services to delete.
     */
    private boolean needDelete(CascadingActionParameter actionParameter) {
        ActionType actionType = actionParameter.getActionType();
        return ActionType.MODIFY == actionType || ActionType.DELETE == actionType;
    }

    /**
     * A null or empty member list yields just the parent's id.
     */
    private Set<String> getAllRelatedServices(CascadingActionParameter actionParameter) {
        Set<String> result = new HashSet<>();
        result.add(actionParameter.getDataParameter().getCurrService().getId());
        if (CollectionUtils.isNotEmpty(actionParameter.getMemberActionParameterList())) {
            actionParameter.getMemberActionParameterList().forEach(
                    mem -> result.add(mem.getDataParameter().getCurrService().getId())
            );
        }
        return result;
    }

    /**
     * Returns a new list without the services whose id is in relatedServices.
     */
    private List<CascadingActionParameter> filterDelete(List<CascadingActionParameter> deleteServices,
                                                        Set<String> relatedServices) {
        return deleteServices.stream().filter(
                mem -> !relatedServices.contains(mem.getDataParameter().getCurrService().getId()))
                .collect(Collectors.toList());
    }

}
