/*
 * Loads a provisioning state machine from a YAML resource into one shared instance and answers
 * questions about it: how far a task has come, which transition to take next toward a target
 * state, the chain of states on the way, and stage lookups. Forward planning rests on a private
 * depth-first search that getForwardStateList calls again and again, each time starting from the
 * state the previous step reached. The Fsm is read once in the constructor and is only read from
 * afterwards.
 */
package com.huawei.dsoe.dsoemanagementservice.business.statemgr;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.common.collect.Lists;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StateMgr implements IStateMgr {
    private static final Logger LOGGER = LoggerFactory.getLogger(StateMgr.class);

    /**
     * Classpath resource opened with getResourceAsStream, so the leading slash resolves it from
     * the classpath root rather than from this package.
     */
    private static final String FSM_PROVISION_FILE = "/fsm/ProvisionFSM.yaml";

    /**
     * Used in getPrevStageState both as the list-size threshold and as the offset counted back
     * from the end of the list.
     */
    private static final int TWO_STATES = 2;

    /**
     * YAML mapper that writes and reads enums through toString, so the FSM file must spell states
     * in their toString form; getMapper hands this same instance to other code.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper(new YAMLFactory())
        .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
        .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);

    private Fsm fsm;

    private StateMgr() {
        readFsmFile();
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when getInstance first touches this class, so creation
     * is lazy and happens once, and the FSM file is read at that moment.
     */
    private static class LazyHolder {
        private static final StateMgr INSTANCE = new StateMgr();
    }

    public static StateMgr getInstance() {
        return LazyHolder.INSTANCE;
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * 计算任务链进度。
     *
     * @param currentState 当前状态
     * @param intentState 目标状态
     * @return 任务链进度
     */
    @Override
    public TaskProgress calculateProgress(ProvisionStateEnum currentState, ProvisionStateEnum intentState) {
        // Error is checked before completion, so a failed or ongoing state yields ERROR even when
        // it equals the intent state; INIT is never returned here.
        if (isFailedState(currentState) || isInvalidState(currentState)) {
            return TaskProgress.ERROR;
        }
        if (isFinishState(currentState, intentState)) {
            return TaskProgress.SUCCESS;
        }
        return TaskProgress.ONGOING;
    }

    /**
     * 获取从当前状态向目标状态前进的下一个状态转换。
     *
     * @param currentState 当前状态
     * @param intentState 目标状态
     * @return 下一个状态
     */
    @Override
    public StateTransition getNextState(ProvisionStateEnum currentState, ProvisionStateEnum intentState)
        throws ServiceException {
        Stack<ProvisionStateEnum> statusStack = new Stack<>();
        StateTransition nextTransition = getNextState(currentState, intentState, statusStack);
        if (null == nextTransition) {
            LOGGER.error("Can not get next state transition, currentState: {}, intentstate {}.",
                currentState,
                intentState);
            throw new InnerServiceException(ExceptionErrorCode.SERVICESTATE_MACHINE_ERROR);
        }
        return nextTransition;
    }

    /**
     * Depth-first search from currentState that returns at once if a direct transition to
     * intentstate exists. Otherwise it searches each successor that is not an end state and not
     * already on statusStack, which stops cycles. On success it swaps in the first hop taken from
     * currentState, so the caller gets the step to take now. Example: with X->Y, Y->Z and intent
     * Z, the call at Y returns Y->Z, and the call at X replaces it with X->Y.
     */
    private StateTransition getNextState(ProvisionStateEnum currentState,
        ProvisionStateEnum intentstate,
        Stack<ProvisionStateEnum> statusStack) {
        List<FsmTransition> currentFsmTransitionList = fsm.getTransitions().get(currentState);
        if (currentFsmTransitionList.isEmpty()) {
            LOGGER.error("Can not get next state transition, currentState: {}, intentstate {}.",
                currentState.getName(),
                intentstate.getName());
            return null;
        }

        List<FsmTransition> find = currentFsmTransitionList.stream()
            .filter(item -> item.getNextState().equals(intentstate))
            .collect(Collectors.toList());
        if (!find.isEmpty()) {
            return new StateTransition(find.get(0), true);
        }
        // Pushing here and popping at the end keeps the stack balanced, so getForwardStateList can
        // reuse one stack across calls.
        statusStack.push(currentState);
        StateTransition finder = null;
        for (final FsmTransition item : currentFsmTransitionList) {
            ProvisionStateEnum nextState = item.getNextState();
            // End states are never walked through, though one can still be matched above as the
            // direct target.
            if (fsm.isEndState(nextState)) {
                continue;
            }
            if (statusStack.search(nextState) != -1) {
                continue;
            }
            finder = this.getNextState(nextState, intentstate, statusStack);
            if (null != finder && finder.isFind()) {
                finder.setFsmTransition(item);
                break;
            }
        }
        statusStack.pop();
        // Null when no successor leads to the target, since a found result breaks the loop.
        return finder;
    }

    private boolean isInvalidState(ProvisionStateEnum currentState) {
        return fsm.isOngoingState(currentState);
    }

    private boolean isFinishState(ProvisionStateEnum currentState, ProvisionStateEnum intentState) {
        return currentState.equals(intentState) || fsm.isEndState(currentState);
    }

    /**
     * 获取从当前状态到目标状态的正向状态链表。
     *
     * @param currentState 当前状态
     * @param intentState 目标状态
     * @return 正向状态链表
     */
    @Override
    public List<ProvisionStateEnum> getForwardStateList(ProvisionStateEnum currentState,
        ProvisionStateEnum intentState) {
        ProvisionStateEnum current = currentState;
        List<ProvisionStateEnum> stateList = Lists.newArrayList();
        // Nothing to plan when the target is already reached, the current state is an end state,
        // or it is marked ongoing.
        if (isFinishState(current, intentState) || isInvalidState(current)) {
            return stateList;
        }

        Stack<ProvisionStateEnum> statusStack = new Stack<>();
        StateTransition nextTransition;
        // Each pass moves current forward one hop found by the search; a null search ends the loop
        // and returns the states gathered so far, which may be only part of the path.
        while (true) {
            nextTransition = getNextState(current, intentState, statusStack);
            if (null == nextTransition) {
                return stateList;
            }
            stateList.add(nextTransition.getFsmTransition().getNextState());
            if (nextTransition.getFsmTransition().getNextState().equals(intentState)) {
                break;
            }
            current = nextTransition.getFsmTransition().getNextState();
        }
        return stateList;
    }

    private void readFsmFile() {
        try (InputStream resource = this.getClass().getResourceAsStream(FSM_PROVISION_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(resource, StandardCharsets.UTF_8))) {
            // If reading fails, only an error is logged and fsm stays null.
            fsm = MAPPER.readerFor(Fsm.class).readValue(reader);
        } catch (IOException e) {
            LOGGER.error("StateMgr:getFsm Failed!!!");
        }
    }

    @Override
    public boolean isFailedState(ProvisionStateEnum state) {
        return fsm.isFailedState(state);
    }

    @Override
    public boolean isStageState(ProvisionStateEnum state) {
        return fsm.isStageState(state);
    }

    @Override
    public ProvisionStateEnum getStageState(ProvisionStateEnum state) {
        // Expects the state to have an entry in the states map.
        return fsm.getStates().get(state).getStage();
    }

    @Override
    public ProvisionStateEnum getPrevStageState(ProvisionStateEnum state) throws ServiceException {
        // The last entry of the forward list from INIT is the stage itself, so the entry two from
        // the end is the state before it. Example: [A, B, S] has size 3, so index 1 gives B; a
        // list of size 2 or less gives INIT.
        ProvisionStateEnum currentStage = fsm.getStates().get(state).getStage();
        List<ProvisionStateEnum> stateEnumList = getForwardStateList(ProvisionStateEnum.INIT, currentStage);
        return stateEnumList.size() > TWO_STATES
            ? stateEnumList.get(stateEnumList.size() - TWO_STATES)
            : ProvisionStateEnum.INIT;
    }
}
