package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

import java.util.List;

/**
 * State-machine queries over ProvisionStateEnum. Each method takes the state a service is in now
 * and, where given, the state it should reach.
 */
public interface IStateMgr {
    enum TaskProgress {
        INIT,
        ONGOING,
        SUCCESS,
        ERROR;

        /**
         * True only for ONGOING. INIT, SUCCESS and ERROR all return false.
         */
        public boolean isOnGoing() {
            return equals(ONGOING);
        }
    }

    /**
     * 计算任务链进度。
     *
     * @param currentState 当前状态
     * @param intentState 目标状态
     * @return 任务链进度
     */
    TaskProgress calculateProgress(ProvisionStateEnum currentState, ProvisionStateEnum intentState)
        throws ServiceException;

    /**
     * 获取从当前状态向目标状态前进的下一个状态转换。
     *
     * @param currentState 当前状态
     * @param intentState 目标状态
     * @return 下一个状态转换
     */
    StateTransition getNextState(ProvisionStateEnum currentState, ProvisionStateEnum intentState)
        throws ServiceException;

    /**
     * 获取从当前状态到目标状态的正向状态链表。
     *
     * @param currentState 当前状态
     * @param intentState 目标状态
     * @return 正向状态链表
     */
    List<ProvisionStateEnum> getForwardStateList(ProvisionStateEnum currentState, ProvisionStateEnum intentState);

    /**
     * 判断是否是失败状态。
     *
     * @param  state 状态
     * @return 是否
     */
    boolean isFailedState(ProvisionStateEnum state);

    /**
     * 判断状态是否有阶段的概念。
     *
     * @param  state 状态
     * @return 是否
     */
    boolean isStageState(ProvisionStateEnum state);

    /**
     * 获取当前状态对应的阶段状态。
     *
     * @param  state 状态
     * @return 阶段状态
     */
    ProvisionStateEnum getStageState(ProvisionStateEnum state);

    /**
     * 获取当前状态的上一个阶段状态。
     *
     * @param  state 状态
     * @return 阶段状态
     */
    ProvisionStateEnum getPrevStageState(ProvisionStateEnum state) throws ServiceException;
}
