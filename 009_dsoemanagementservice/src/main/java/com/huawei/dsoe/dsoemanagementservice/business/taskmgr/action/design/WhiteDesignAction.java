/*
 * Runs the design stage for a tree of white-box services held in a BatchWhiteActionParameter. The
 * tree is walked breadth-first from the root parameter with a queue. Need-operate nodes whose
 * intended state is TERMINATED get their fulfillment built by WhiteTerminateAction; other nodes
 * are drafted with DraftingWhiteServiceV2 when they need operating and their state is INIT or
 * below DESIGNED. A single ActionResult is carried across the walk, and once it becomes TASKERROR
 * it stays so. A second walk then writes final provision states, and rollback walks the tree again
 * to mark every node ROLLBACKED and finished.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.design;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.drafting.impl.service.DraftingWhiteServiceV2;
import com.huawei.dsoe.drafting.whitebox.DrafterWhiteTreeData;
import com.huawei.dsoe.drafting.whitebox.WhiteBoxDao;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionDataParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.AbstractWhiteAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.terminate.WhiteTerminateAction;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.DesignResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 白盒设计Action
 */
@Component("WhiteDraftingAction")
public class WhiteDesignAction extends AbstractWhiteAction {
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteDesignAction.class);

    /**
     * Passed to each DraftingWhiteServiceV2 that doDrafting creates.
     */
    @Resource
    private WhiteBoxDao whiteBoxDao;


    /**
     * 构造函数
     */
    public WhiteDesignAction() {
        // Same design states and order as DraftingAction.
        super(ProvisionStateEnum.DESIGNING, ProvisionStateEnum.DESIGNED, ProvisionStateEnum.DESIGNFAILED,
            ProvisionStateEnum.CHECKED);
    }

    @Override
    public ActionResult doTask(final BatchWhiteActionParameter parameter) throws ServiceException {
        ServiceInfo currService = parameter.getRootParameter().getDataParameter().getCurrService();
        LOGGER.warn("design start:{}", LogHelper.log(currService));
        return dealWhiteBoxDraftingAction(parameter);
    }

    /**
     * 重试
     * @param parameter BatchWhiteActionParameter
     * @return ActionResult
     * @throws ServiceException ServiceException
     */
    @Override
    public ActionResult retryTask(final BatchWhiteActionParameter parameter) throws ServiceException {
        // Retry runs the whole tree walk again. Delete nodes have their fulfillment built once
        // more, while non-delete nodes whose state value is not below DESIGNED (and is not INIT)
        // are skipped by isNeedDrafting.
        return doTask(parameter);
    }

    @Override
    public ActionResult rollbackTask(final BatchWhiteActionParameter parameter) {
        // Rollback touches every node, including those without need-operate set, and does no DAO
        // or drafting work: each service is marked ROLLBACKED, HTTP 200, finished and at end
        // progress.
        Queue<WhiteActionParameter> actionParamQueue = new LinkedList<>();
        actionParamQueue.add(parameter.getRootParameter());
        while (!actionParamQueue.isEmpty()) {
            WhiteActionParameter actionParameter = actionParamQueue.poll();
            WhiteActionDataParameter dataParameter = actionParameter.getDataParameter();
            dataParameter.getCurrService().setProvisonState(ProvisionStateEnum.ROLLBACKED.getName());
            dataParameter.getCurrService().getRequestInfo().setResultHTTPCode(200);
            dataParameter.getCurrService().getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
            dataParameter.getCurrService().getRequestInfo().setProgress(RequestProgressEnum.END_PROGRESS.getValue());
            // Members are queued behind their parent, giving a breadth-first order that starts at
            // the root.
            if (CollectionUtils.isNotEmpty(actionParameter.getMemberActionParameterList())) {
                actionParamQueue.addAll(actionParameter.getMemberActionParameterList());
            }
        }
        return ActionResult.TASKSUCCESS;
    }

    /**
     * Drafts just this node with a new DraftingWhiteServiceV2 built on the shared whiteBoxDao; the
     * caller passes the ImplResult to DesignResultProcessor.
     */
    private ImplResult doDrafting(WhiteActionParameter whiteActionParameter) {
        DrafterWhiteTreeData whiteTreeData = whiteActionParameter.getWhiteTreeData();
        whiteTreeData.setMembers(null);//成员由队列逐个设计，这里将成员置空以免重复设计
        return new DraftingWhiteServiceV2(whiteTreeData, whiteBoxDao).drafting();
    }

    /**
     * Fills the previous implementation only when the data parameter has none yet. A missing
     * previous service or an empty implID leaves it null. An existing value is kept, so repeated
     * walks on retry do not query implDao again.
     */
    private void setImpl(WhiteActionParameter whiteActionParameter) throws ServiceException {
        ImplInfo preImplInfo = whiteActionParameter.getDataParameter().getPreImplInfo();
        if (Objects.nonNull(preImplInfo)) {
            return;
        }
        ServiceInfo preServiceInfo = whiteActionParameter.getDataParameter().getPrevService();
        String implID = Optional.ofNullable(preServiceInfo).map(ServiceInformation::getImplID).orElse("");
        preImplInfo = StringUtils.isEmpty(implID) ? null : implDao.getMoById(implID);
        whiteActionParameter.getDataParameter().setPreImplInfo(preImplInfo);
    }

    /**
     * Called by doTask. Returns TASKERROR if any delete node fails to build its fulfillment or any
     * drafted node yields TASKERROR. Otherwise it returns the result of the last drafted node, or
     * TASKSUCCESS when nothing was drafted.
     */
    public ActionResult dealWhiteBoxDraftingAction(final BatchWhiteActionParameter parameter) throws ServiceException {
        Queue<WhiteActionParameter> reqQueue = new LinkedList<>();
        reqQueue.add(parameter.getRootParameter());
        ActionResult actionResult = ActionResult.TASKSUCCESS;
        while (!reqQueue.isEmpty()) {
            WhiteActionParameter pollParameter = reqQueue.poll();
            // A delete node without need-operate falls to the else branch, where setImpl still
            // runs but isNeedDrafting rejects it because need-operate is false.
            if (isDeleteActionParameter(pollParameter.getDataParameter()) && pollParameter.isNeedOperate()) { // 判断是否为删除
                // WhiteTerminateAction is looked up in the Spring context for each delete node
                // rather than injected.
                WhiteTerminateAction terminateAction = SpringContextUtil.getBean(WhiteTerminateAction.class);
                boolean buildDeleteResult = terminateAction.buildFulfillment4ActionParameter(pollParameter);
                if (!buildDeleteResult) {
                    actionResult = ActionResult.TASKERROR;
                }
            } else {
                setImpl(pollParameter);
                if (isNeedDrafting(pollParameter)) {
                    ImplResult draftResult = doDrafting(pollParameter);
                    ActionResult resultActionResult = DesignResultProcessor.getInstance()
                        .dealDraftResult(pollParameter, pollParameter.getDataParameter().getCurrService(),
                            draftResult);
                    // TASKERROR is sticky: an error on the root followed by TASKSUCCESS on a
                    // member leaves TASKERROR, while any other earlier value is replaced by the
                    // newest result.
                    actionResult = (ActionResult.TASKERROR == actionResult) ? actionResult : resultActionResult;
                }
            }
            // Members are queued whether or not this node was processed, so children of skipped
            // nodes are still visited.
            if (CollectionUtils.isNotEmpty(pollParameter.getMemberActionParameterList())) {
                reqQueue.addAll(pollParameter.getMemberActionParameterList());
            }
        }
        // Final states are written only after the whole walk, so one failure anywhere marks every
        // need-operate node in the tree as failed.
        dealEachActionParameterResult(parameter, ActionResult.TASKERROR == actionResult);
        return actionResult;
    }

    /**
     * Example: a need-operate node in INIT is drafted; one whose state value is at or above
     * DESIGNED is skipped; a node without need-operate is skipped whatever its state.
     */
    private boolean isNeedDrafting(WhiteActionParameter parameter) throws ServiceException {
        String provisonState = parameter.getDataParameter().getCurrService().getProvisonState();
        ProvisionStateEnum stateEnum = ProvisionStateEnum.fromName(provisonState);
        return parameter.isNeedOperate() && //需要操作
            (stateEnum.getValue() == ProvisionStateEnum.INIT.getValue()
                || stateEnum.getValue() < ProvisionStateEnum.DESIGNED.getValue());
    }

    /**
     * On failure each need-operate node is marked finished with HTTP 500 and gets TERMINATEFAILED
     * if it is a delete node or DESIGNFAILED otherwise. On success delete nodes keep their current
     * state and the rest become DESIGNED, with the finished flag and HTTP code untouched. Nodes
     * without need-operate are never changed, but their members are still visited.
     */
    private void dealEachActionParameterResult(final BatchWhiteActionParameter parameter, boolean failed) {
        Queue<WhiteActionParameter> reqQueue = new LinkedList<>();
        reqQueue.add(parameter.getRootParameter());
        while (!reqQueue.isEmpty()) {
            WhiteActionParameter actionParameter = reqQueue.poll();
            if (actionParameter.isNeedOperate()) {
                ActionDataParameter dataParameter = actionParameter.getDataParameter();
                if (failed) {
                    dataParameter.getCurrService().getRequestInfo().setIsFinished(IsFinish.TRUE.getName());
                    dataParameter.getCurrService().getRequestInfo().setResultHTTPCode(500);
                    String provisionState = isDeleteActionParameter(dataParameter) ?
                        ProvisionStateEnum.TERMINATEFAILED.getName() : ProvisionStateEnum.DESIGNFAILED.getName();
                    dataParameter.getCurrService().setProvisonState(provisionState);
                } else {
                    String provisionState = isDeleteActionParameter(dataParameter) ?
                        dataParameter.getCurrService().getProvisonState() : ProvisionStateEnum.DESIGNED.getName();
                    dataParameter.getCurrService().setProvisonState(provisionState);
                }
            }
            if (CollectionUtils.isNotEmpty(actionParameter.getMemberActionParameterList())) {
                reqQueue.addAll(actionParameter.getMemberActionParameterList());
            }
        }
    }

    /**
     * A node counts as a delete when its intended provision state names TERMINATED; its current
     * state is not consulted.
     */
    private boolean isDeleteActionParameter(ActionDataParameter dataParameter) {
        return dataParameter.getCurrService()
            .getIntentProvisonState()
            .equals(ProvisionStateEnum.TERMINATED.getName());
    }

}
