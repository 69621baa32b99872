/*
 * Creates the dependency members of a target service one by one and then the target itself. Each
 * creation runs under the cascade lock. Creation stops at the first failure, and the target is
 * created only after every member succeeds. Each step validates imperatively and runs the task
 * manager. It then commits the service to the service table and removes it from the uncommitted
 * table, unlocking in every case. rollBack is empty, so members that were already created stay in
 * place after a later failure.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor.cascading;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component("cascadingCreateExecutor")
@EnableAsync
public class CascadingCreateExecutor extends CascadingAbstractAsyncExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingCreateExecutor.class);

    @Override
    protected boolean execute(CascadingActionParameter targetActionParameter) throws ServiceException {
        List<CascadingActionParameter> dependencyActionParameterList = targetActionParameter.getMemberActionParameterList();
        boolean success = true;
        // 所有子服务都创建成功，才创建目标服务，不支持部分成功
        Iterator<CascadingActionParameter> iterator = dependencyActionParameterList.iterator();
        // The loop stops at the first false. With members [A, B, C], a failure on B skips both C
        // and the target, and execute returns false.
        while (success && iterator.hasNext()) {
            success = doCreate(iterator.next());
        }
        if (success) {
            success = doCreate(targetActionParameter);
        }
        return success;
    }

    /**
     * 级联创建不做回滚，空实现抽象方法
     * @param actionParameter 级联参数
     * @throws ServiceException
     */
    @Override
    protected void rollBack(CascadingActionParameter actionParameter) throws ServiceException {

    }

    /**
     * 任务执行后提交
     * 服务落库
     * unCommit表删除对应项
     * @throws ServiceException
     */
    private void commit(CascadingActionParameter parameter) throws ServiceException {
        ServiceInfo serviceInfo = parameter.getDataParameter().getCurrService();
        LOGGER.info("db commitService addMoAndUpdateRequest request:{}", LogHelper.log(serviceInfo));
        // 标记任务已完结
        setRequestFinished(serviceInfo.getRequestInfo());
        serviceDao.addMoAndUpdateRequest(serviceInfo);
        // The uncommitted record is deleted only after the service and its request are saved.
        uncommittedDao.delMo(serviceInfo);
    }

    private boolean doCreate(CascadingActionParameter actionParameter) throws ServiceException {
        if (!tryLock(actionParameter)) {
            return false;
        }

        try {
            // Imperative validation is used, and its return value is not checked; only a thrown
            // ServiceException stops the creation.
            validator.validate(actionParameter.getActionParameter(), true);
            boolean success = callTaskMgr(actionParameter);
            // Commit runs whatever callTaskMgr returned, so the service is stored even when the
            // state machine reports failure.
            commit(actionParameter);
            return success;
        } catch (ServiceException e) {
            // Covers failures from validation, the task manager and the commit; the request is
            // recorded as failed and saved.
            updateRequestError(actionParameter, e);
            saveAndFinishRequest(actionParameter.getDataParameter().getCurrService().getRequestInfo(), false);
            return false;
        } finally {
            // Unlocks on every path that follows a successful lock.
            cascadeLockOperator.unLock(actionParameter.getDataParameter().getCurrService());
        }
    }
}
