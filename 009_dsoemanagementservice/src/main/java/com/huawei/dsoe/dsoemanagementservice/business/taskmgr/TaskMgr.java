/*
 * Drives one task to completion as a state-machine loop. Each pass asks StateMgr for the
 * transition from the parameter's current provision state toward its intent state, maps that
 * transition's operation to a TaskType, and takes the matching action from the context's action
 * group. It then runs the action, moves the parameter to the state the action's result selects,
 * and recomputes request progress. The loop repeats until StateMgr reports the task no longer
 * ongoing. The parameter is the shared state: actions, this class and StateMgr all read or write
 * its provision state and RequestInfo.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.IStateMgr;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateMgr;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.StateTransition;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.IAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ITaskContext;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.TaskType;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务管理器
 */
public final class TaskMgr implements ITaskMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskMgr.class);

    private TaskMgr() {
    }

    /**
     * The holder class is initialised only when getInstance first reads INSTANCE, so the manager
     * is built once, lazily, under the JVM's class-initialisation guarantee.
     */
    private static class LazyHolder {
        private static final TaskMgr INSTANCE = new TaskMgr();
    }

    public static TaskMgr getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 启动任务，等待任务结束
     * @param taskContext the task's context
     */
    @Override
    public <T extends IActionParameter> void start(ITaskContext<T> taskContext) {
        // The same parameter object goes to every action and is changed on each pass, so the state
        // one pass sets decides the next transition.
        T parameter = taskContext.getActionParameter();
        try {
            /**
             * 循环执行状态流转
             */
            IStateMgr.TaskProgress taskProgress;
            // The body runs before the first progress check, so at least one transition is always
            // requested and one action executed.
            do {
                IAction<T> action = getAction(taskContext, parameter);
                ActionResult actionResult = action.execute(parameter);
                // The state must be updated before calculateProgress, which reads the new
                // provision state to decide whether to loop again.
                updateParameterState(action, parameter, actionResult);
                taskProgress = calculateProgress(parameter);
            } while (taskProgress.isOnGoing());

            // Reached only when the loop ends normally; an exception leaves the finish progress
            // unset.
            parameter.setFinishProgress(taskProgress);
        } catch (ServiceException e) {
            // Failures caught here come from state lookup, action selection or the state update,
            // since IAction.execute already turns exceptions inside an action into TASKERROR. The
            // IllegalArgumentException an action group throws for an unmapped TaskType is not a
            // ServiceException, so it propagates out of start.
            String logInfo = parameter.getLogInfo();
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("TaskMgr::task:" + logInfo + " occur Exception,need to set RequestInfo", e);
            }
            RequestInfo requestInfo = parameter.getRequestInfo();
            // Records the failure on the request as HTTP 500 with a formatted message; this method
            // itself persists nothing.
            requestInfo.setResultHTTPCode(500);
            requestInfo.setErrorInfo(
                ExceptionTranslateHelper.formatException(e, logInfo));
        }
    }

    /**
     * 获取下一个任务
     *
     * @param taskContext the taskContext
     * @param <T> the T
     * @return IAction
     */
    private <T extends IActionParameter> IAction<T> getAction(ITaskContext<T> taskContext, T parameter)
            throws ServiceException {
        StateTransition nextTransition = getNextStateTransition(parameter);
        // The transition's operation name, converted to a TaskType, is the only thing that selects
        // which action runs.
        TaskType taskType = TaskType.fromName(nextTransition.getFsmTransition().getOperation());
        return taskContext.getActionGroup().getAction(taskType);
    }

    /**
     * 根据当前状态和转移值，获取下一个状态转移
     * @param parameter ActionParameter
     * @param <T> the T
     * @return nextState
     * @throws ServiceException
     */
    private <T extends IActionParameter> StateTransition getNextStateTransition(T parameter) throws ServiceException {
        ProvisionStateEnum currentState = parameter.getProvisionState();
        ProvisionStateEnum intentState = parameter.getIntentProvisionState();
        StateTransition nextTransition = StateMgr.getInstance()
            .getNextState(
                currentState,
                intentState);

        LOGGER.info("TaskMgr::StatesChangeStart:currentState:{},intentState:{},nextState:{}.",
            currentState,
            intentState,
            nextTransition.getFsmTransition().getNextState());

        return nextTransition;
    }

    private <T extends IActionParameter> IStateMgr.TaskProgress calculateProgress(T parameter) throws ServiceException {
        ProvisionStateEnum currentState = parameter.getProvisionState();
        ProvisionStateEnum intentState = parameter.getIntentProvisionState();
        IStateMgr.TaskProgress taskProgress = StateMgr.getInstance().calculateProgress(currentState, intentState);
        LOGGER.info("TaskMgr::StatesChangeFinish{}: currentState:{},intentState:{}",
            !taskProgress.isOnGoing(),
            currentState.getName(),
            intentState.getName());
        return taskProgress;
    }

    /**
     * 设置参数
     *
     * @param action action
     * @param parameter ActionParameter
     * @param progress TaskProgress
     * @param <T> the T
     * @throws ServiceException
     */
    private <T extends IActionParameter> void updateParameterState(
        IAction<T> action,
        T parameter,
        ActionResult progress)
            throws ServiceException {
        //当前状态转回滚动作成功为回滚成功状态
        ProvisionStateEnum resultState;
        // TASKBEGIN puts the parameter in the action's enter state, and TASKSUCCESS picks the
        // rollback or success state through isRollback. Every other result, including TASKERROR,
        // picks the failed state.
        if (ActionResult.TASKBEGIN.equals(progress)) {
            resultState = action.getEnterState();
        } else if (ActionResult.TASKSUCCESS.equals(progress)) {
            resultState = isRollback(parameter)
                    ? action.getRollbackState()
                    : action.getSuccessState();
        } else {
            resultState = action.getFailedState();
        }

        // 设置Action执行结束的状态
        parameter.setProvisionState(resultState);
        parameter.setUpdateTime(System.currentTimeMillis());

        // 更新进度
        RequestInfo requestInfo = parameter.getRequestInfo();
        // Progress is computed after the new state is set, because the number of remaining forward
        // states depends on it.
        requestInfo.setProgress(calcProgress(parameter));
    }

    private <T extends IActionParameter> boolean isRollback(T parameter)
            throws ServiceException{
        // Either signal alone is enough: an intent state of ROLLBACKED or a ROLLBACK job type.
        return ProvisionStateEnum.ROLLBACKED.equals(parameter.getIntentProvisionState())
                || JobType.ROLLBACK.equals(parameter.getJobType());
    }

    /**
     * 设置进度
     * @param <T> the T
     * @param currService the currService
     * @return progress
     * @throws ServiceException
     */
    private <T extends IActionParameter> int calcProgress(T currService)
            throws ServiceException {
        Integer curProgress = currService.getRequestInfo().getProgress();
        float leftProgress = RequestProgressEnum.END_PROGRESS.getValue() - curProgress;
        // Splits the remaining progress evenly over the remaining forward states plus the current
        // step, then adds one share. For example, if END_PROGRESS were 100, current progress 40
        // and two forward states remain, the result is 40 + round(60 / 3) = 60. With no forward
        // states left the divisor is 1 and the result reaches END_PROGRESS exactly.
        int setLeftSteps =
            1 + StateMgr.getInstance()
                .getForwardStateList(currService.getProvisionState(), currService.getIntentProvisionState())
                .size();
        return curProgress + Math.round(leftProgress / setLeftSteps);
    }
}
