/*
 * Drives the action lifecycle of a closed-loop record: feasibility check, execution, rollback and
 * closing. Each operation starts an OperationRecordBuilder with the request context and an
 * operation kind, and calls ActionManager for the adaptor work. It then sets state, result and
 * timing fields on the passed record, submits an operation entry and saves the record through
 * ClosedLoopRecordDao. On a ServiceException the failure text, prefixed with a trace ID, is stored
 * in the record and logged as a FAILED entry before the same exception is rethrown, so callers get
 * both the saved failure and the error. The handler keeps no state between calls, and all record
 * changes are made on the caller's object.
 */
package com.huawei.dsoe.eca.handle;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.eca.dao.ClosedLoopRecordDao;
import com.huawei.dsoe.eca.dao.utils.EcaModelUtil;
import com.huawei.dsoe.eca.dao.utils.converter.DateTimeConverter;
import com.huawei.dsoe.eca.handle.executor.ActionManager;
import com.huawei.dsoe.eca.model.ActionInfo;
import com.huawei.dsoe.eca.model.ClosedLoopActionType;
import com.huawei.dsoe.eca.model.ClosedLoopRecordInfo;
import com.huawei.dsoe.eca.model.ClosedLoopState;
import com.huawei.dsoe.eca.model.OperationRecordBuilder;
import com.huawei.netmatrix.unicbb.exception.customexception.AbstractBaseException;
import com.huawei.netmatrix.unicbb.restclient.resthelper.request.HttpContextUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @desc 闭环规则记录和动作处理
 */
@Component
public class ClosedLoopECAHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopECAHandler.class);
    private static final String DEFAULT_OPERATOR = "System";
    /**
     * Result labels submitted with each operation entry. After an execution the record's
     * actionResult becomes SUCCESS, but after a check it holds the adaptor text.
     */
    private static final String OPER_SUCCEED = "SUCCESS";
    private static final String OPER_FAILED = "FAILED";
    /**
     * Operation kinds passed to appendAction, one for each public operation.
     */
    private static final String OPER_CHECK = "Check";
    private static final String OPER_ACTION = "Action";
    private static final String OPER_ROLLBACK = "Rollback";
    private static final String OPER_CLOSE = "Close";
    /**
     * Action name written to operation entries when the record has no selected action.
     */
    private static final String ALL = "ALL";
    /**
     * Feasibility values set on the checked action: UNFEASIBLE on failure, FEASIBLE only while the
     * record is being saved.
     */
    private static final String FEASIBLE = "FEASIBLE";
    private static final String UNFEASIBLE = "UNFEASIBLE";

    /**
     * Injected by the container; every state change made here is written through it.
     */
    @Resource
    private ClosedLoopRecordDao closedLoopRecordDao;

    /**
     * 动作可行性检查
     * @param context context
     * @param closedLoopRecordInfo 记录详情
     * @param action 动作名称
     * @param reqPara 动作参数
     * @return 动作执行结果
     * @throws ServiceException
     */
    public List<ActionInfo> checkActionFeasibility(HttpContext context, ClosedLoopRecordInfo closedLoopRecordInfo,
                                                   String action, JsonNode reqPara) throws ServiceException {
        // Looks up the requested action among the record's options. A name that is not among the
        // options yields null and is rejected as a bad request before any adaptor call or record
        // update.
        ActionInfo actionInfo = EcaModelUtil.getActionSelected(
            closedLoopRecordInfo.getActionOptions(), action);
        if (Objects.isNull(actionInfo)) {
            //动作不存在
            LOGGER.error("The record:{} has not exist action:{}.", closedLoopRecordInfo.getId(), action);
            throw new BadReqException("closedloop.eca.action_not_defined.error", new String[] {action});
        }
        OperationRecordBuilder operRecordBuilder = OperationRecordBuilder.build().appendContext(context).appendAction(
            OPER_CHECK, action);
        try {
            // 调用adaptor接口校验
            String response = ActionManager.checkActionFeasibility(actionInfo, reqPara);
            // The action is marked FEASIBLE while the record is saved. Only afterwards does it
            // take the adaptor response as its feasibility value, and that is what the caller
            // receives in the single-element list.
            actionInfo.setFeasibility(FEASIBLE);
            updateCheckedRecord(closedLoopRecordInfo, operRecordBuilder, true, response);
            actionInfo.setFeasibility(response);
            return Collections.singletonList(actionInfo);
        } catch (ServiceException e) {
            // On failure the action is marked UNFEASIBLE, the trace-tagged message becomes the
            // record's result, and a FAILED entry is written before the original exception
            // propagates.
            actionInfo.setFeasibility(UNFEASIBLE);
            String errMsg = getTraceIdAndMsg(e);
            updateCheckedRecord(closedLoopRecordInfo, operRecordBuilder, false, errMsg);
            throw e;
        }
    }

    /**
     * Shared by both branches of the check. It stores the result text on the record, submits the
     * entry as SUCCESS or FAILED, then writes the record. A check never changes the closed-loop
     * state.
     */
    private void updateCheckedRecord(ClosedLoopRecordInfo recordInfo, OperationRecordBuilder operationBuilder,
                                     boolean isSucceed, String result) throws ServiceException {
        // 设置动作结果
        recordInfo.setActionResult(result);
        // 插入操作记录
        operationBuilder.submit(recordInfo, isSucceed ? OPER_SUCCEED : OPER_FAILED, result);
        //更新记录
        closedLoopRecordDao.update(recordInfo);
    }

    /**
     * 执行动作
     * @param context context
     * @param closedLoopRecordInfo 记录详情
     * @param reqPara 参数
     * @return 动作执行结果
     * @throws ServiceException
     */
    public ClosedLoopRecordInfo executeAction(HttpContext context, ClosedLoopRecordInfo closedLoopRecordInfo,
                                              JsonNode reqPara) throws ServiceException {
        // The operation entry names the selected action, or ALL when none is selected, as for a
        // sequence run.
        OperationRecordBuilder operRecordBuilder = OperationRecordBuilder.build().appendContext(context).appendAction(
            OPER_ACTION, getSelectActionName(closedLoopRecordInfo));
        try {
            // 更新状态为执行中
            closedLoopRecordInfo.setClosedLoopState(ClosedLoopState.EXECUTING.getName());
            closedLoopRecordInfo.setActionOperator(getOperator(context));
            closedLoopRecordInfo.setActionStartTime(DateTimeConverter.now());
            //调用adaptor
            String actionResult = exec(closedLoopRecordInfo, reqPara);
            // The adaptor's text goes into the operation entry, while the record itself keeps only
            // SUCCESS as its result.
            operRecordBuilder.submit(closedLoopRecordInfo, OPER_SUCCEED, actionResult);
            closedLoopRecordInfo.setActionResult(OPER_SUCCEED);
            closedLoopRecordInfo.setClosedLoopState(ClosedLoopState.EXECUTED.getName());
            closedLoopRecordInfo.setActionFiniTime(DateTimeConverter.now());
            closedLoopRecordDao.update(closedLoopRecordInfo);
            return closedLoopRecordInfo;
        } catch (ServiceException e) {
            // A failed run keeps its operator and start time, gets a finish time and the
            // trace-tagged message, and is saved in EXECUTEFAILED state.
            closedLoopRecordInfo.setClosedLoopState(ClosedLoopState.EXECUTEFAILED.getName());
            closedLoopRecordInfo.setActionFiniTime(DateTimeConverter.now());
            String errMsg = getTraceIdAndMsg(e);
            closedLoopRecordInfo.setActionResult(errMsg);
            operRecordBuilder.submit(closedLoopRecordInfo, OPER_FAILED, errMsg);
            closedLoopRecordDao.update(closedLoopRecordInfo);
            throw e;
        }
    }

    /**
     * 回滚动作
     * @param context context
     * @param closedLoopRecordInfo 记录详情
     * @param reqPara 参数
     * @return 动作执行结果
     * @throws ServiceException
     */
    public ClosedLoopRecordInfo rollbackAction(HttpContext context, ClosedLoopRecordInfo closedLoopRecordInfo,
                                               JsonNode reqPara) throws ServiceException {
        OperationRecordBuilder operRecordBuilder = OperationRecordBuilder.build().appendContext(context).appendAction(
            OPER_ROLLBACK, getSelectActionName(closedLoopRecordInfo));
        // Unlike execution, the ROLLBACKING state is saved before the adaptor call, so the stored
        // record shows the rollback as in progress while it runs.
        closedLoopRecordInfo.setClosedLoopState(ClosedLoopState.ROLLBACKING.getName());
        closedLoopRecordDao.update(closedLoopRecordInfo);
        try {
            //调用adaptor
            String response = ActionManager.rollbackAction(closedLoopRecordInfo.getActionSelected(), reqPara);
            operRecordBuilder.submit(closedLoopRecordInfo, OPER_SUCCEED, response);
            // A successful rollback returns the record to UNEXECUTED and blanks the result, the
            // operator and both times with empty strings.
            closedLoopRecordInfo.setActionResult("");
            closedLoopRecordInfo.setClosedLoopState(ClosedLoopState.UNEXECUTED.getName());
            closedLoopRecordInfo.setActionOperator("");
            closedLoopRecordInfo.setActionStartTime("");
            closedLoopRecordInfo.setActionFiniTime("");
            closedLoopRecordDao.update(closedLoopRecordInfo);
            return closedLoopRecordInfo;
        } catch (ServiceException e) {
            // On failure the state becomes ROLLBACK_FAILED. The operator and times left by the
            // execution stay as they were.
            closedLoopRecordInfo.setClosedLoopState(ClosedLoopState.ROLLBACK_FAILED.getName());
            String errMsg = getTraceIdAndMsg(e);
            closedLoopRecordInfo.setActionResult(errMsg);
            operRecordBuilder.submit(closedLoopRecordInfo, OPER_FAILED, errMsg);
            closedLoopRecordDao.update(closedLoopRecordInfo);
            throw e;
        }
    }

    /**
     * 关闭闭环记录
     * 设置闭环记录状态为CLOSED
     * @param context context
     * @param closedLoopRecordInfo 记录详情
     * @throws ServiceException
     */
    public void closeClosedLoopRecord(HttpContext context, ClosedLoopRecordInfo closedLoopRecordInfo)
        throws ServiceException {
        // Closing happens once. A record already CLOSED, compared case-insensitively, is not
        // stamped, logged or written again.
        if (!ClosedLoopState.CLOSED.getName().equalsIgnoreCase(closedLoopRecordInfo.getClosedLoopState())) {
            closedLoopRecordInfo.setClosedLoopState(ClosedLoopState.CLOSED.getName());
            // The finish time is overwritten with the close time, even when an execution had set
            // it.
            closedLoopRecordInfo.setActionFiniTime(DateTimeConverter.now());
            // 插入操作记录
            OperationRecordBuilder.build()
                .appendContext(context)
                .appendAction(OPER_CLOSE, null)
                .submit(closedLoopRecordInfo, OPER_SUCCEED, null);
            //更新记录
            closedLoopRecordDao.update(closedLoopRecordInfo);
        }
    }

    /**
     * Resolves the action name used in operation entries.
     */
    private String getSelectActionName(ClosedLoopRecordInfo recordInfo) {
        if (Objects.nonNull(recordInfo.getActionSelected())) {
            return EcaModelUtil.getActionName(recordInfo.getActionSelected());
        }
        return ALL;
    }

    private String exec(ClosedLoopRecordInfo closedLoopRecordInfo, JsonNode reqPara)
        throws ServiceException {
        // The record's action type decides what runs. CHOICES runs only the selected action with
        // the request parameters, while SEQUENCE runs all configured options in order without
        // them.
        ClosedLoopActionType actionType = ClosedLoopActionType.fromName(closedLoopRecordInfo.getActionType());
        // 根据actionType来决策是执行actionSelected还是actionOptions
        switch (actionType) {
            // 单个执行选择的动作（运维人员手动/自动）
            case CHOICES:
                // 调用adaptor接口执行
                return ActionManager.executeAction(closedLoopRecordInfo.getActionSelected(), reqPara);

            // 按配置的动作顺序执行
            case SEQUENCE:
                // 调用adaptor接口执行
                return ActionManager.executeActions(closedLoopRecordInfo.getActionOptions());

            // Any other action type is logged and rejected with a BadReqException before an
            // adaptor is called.
            default:
                String msg = "Not support actionType " + actionType.getName();
                LOGGER.error(msg);
                throw new BadReqException(msg, new String[] {});
        }
    }

    /**
     * With no HTTP context the operator is recorded as System; otherwise the user name is read
     * from the servlet request.
     */
    private String getOperator(HttpContext context) {
        return Objects.nonNull(context) ? HttpContextUtil.getUserName(context.getHttpServletRequest())
            : DEFAULT_OPERATOR;
    }

    /**
     * Builds the failure text stored in records. For an AbstractBaseException with trace ID abc
     * and message timeout it yields traceID:abc,timeout; any other exception gives
     * traceID:null,timeout.
     */
    private String getTraceIdAndMsg(ServiceException e) {
        if ((Object) e instanceof AbstractBaseException) {
            return "traceID:" + ((AbstractBaseException) (Object) e).getTraceID() + "," + e.getMessage();
        } else {
            return "traceID:" + null + "," + e.getMessage();
        }
    }
}
