/*
 * Deletes a target service, then deletes the services that each deleted service's drafting
 * implementation leads to, depth-first. Each step takes the cascade lock and validates. It writes
 * an uncommitted record for dependent services, runs the task manager, commits through
 * DeleteServiceDBCommitter and unlocks. Processing stops at the first failed step. rollBack is
 * empty, so deletions already committed are not undone.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor.cascading;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.delete.DeleteServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;

import java.util.Deque;
import java.util.LinkedList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component("CascadingDeleteExecutor")
@EnableAsync
@Lazy
public class CascadingDeleteExecutor extends CascadingAbstractAsyncExecutor{

    @Lazy
    @Autowired
    private DeleteServiceDBCommitter dbCommitter;

    @Override
    protected boolean execute(CascadingActionParameter targetParameter) throws ServiceException {
        // 新发现的待删除服务插入队首，深度优先
        Deque<CascadingActionParameter> serviceNeedDelQueue = new LinkedList<>();

        // The target is validated imperatively and gets no uncommitted record.
        boolean success = doDelete(targetParameter, false, true);
        if (success) {
            // Dependent services are looked up only after the target succeeds, which includes a
            // validation result of 0 that skips the deletion.
            addDeleteQueue(serviceNeedDelQueue, getNeedDelMember(targetParameter));
        }

        // deal the need del member in queue by loop
        while (!serviceNeedDelQueue.isEmpty()) {
            // Children of the service just deleted are pushed to the head of the queue. If the
            // target yields [A, B], the queue becomes [B, A]; if B then yields [C], the queue
            // becomes [C, A], so C is deleted before A.
            CascadingActionParameter parameter = serviceNeedDelQueue.poll();
            // Dependent services are validated non-imperatively and get an uncommitted record
            // before deletion.
            success = doDelete(parameter, true, false);
            if (!success) {
                // Services still in the queue are left untouched, and execute returns false.
                break;
            }
            addDeleteQueue(serviceNeedDelQueue, getNeedDelMember(parameter));
        }
        return success;
    }

    /**
     * 删除前将服务写入unCommit记录
     * @param actionParameter 级联参数
     * @throws ServiceException
     */
    private void unCommit(CascadingActionParameter actionParameter) throws ServiceException {
        dbCommitter.unCommitOne(actionParameter.getActionParameter());
    }

    /**
     * 任务执行后提交
     * 标记任务已完结并提交删除结果
     * @throws ServiceException
     */
    private void commit(CascadingActionParameter actionParameter) throws ServiceException {
        // The request is marked as finished before the committer stores the deletion result.
        setRequestFinished(actionParameter.getDataParameter().getCurrService().getRequestInfo());
        dbCommitter.commitOne(actionParameter.getActionParameter());
    }

    /**
     * 级联删除不做回滚，空实现抽象方法
     * @param actionParameter 级联参数
     * @throws ServiceException
     */
    @Override
    protected void rollBack(CascadingActionParameter actionParameter) throws ServiceException {

    }

    private boolean doDelete(CascadingActionParameter parameter, boolean uncommit, boolean imperative) throws ServiceException {
        if (!tryLock(parameter)) {
            return false;
        }

        try {
            // When validation skips the deletion, the request is not finished or saved here; only
            // the lock is released.
            int result = validator.validate(parameter.getActionParameter(), imperative);
            // 校验结果为0或-1时不执行删除，0视为成功
            if (result == 0 || result == -1) {
                return result == 0;
            }
            if (uncommit) {
                // The uncommitted record is written before the task manager runs.
                unCommit(parameter);
            }
            boolean success = callTaskMgr(parameter);
            // Commit runs even when callTaskMgr returns false, so the deletion result is stored
            // for failed runs too.
            commit(parameter);
            return success;
        } catch (ServiceException e) {
            // Failures from validation, the uncommitted write, the task manager or the commit all
            // record the error and save the request as failed.
            updateRequestError(parameter, e);
            saveAndFinishRequest(parameter.getDataParameter().getCurrService().getRequestInfo(), false);
            return false;
        } finally {
            cascadeLockOperator.unLock(parameter.getDataParameter().getCurrService());
        }
    }
}
