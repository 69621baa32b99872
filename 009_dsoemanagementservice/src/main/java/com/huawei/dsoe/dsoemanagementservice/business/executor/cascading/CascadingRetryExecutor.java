/*
 * Retries a cascading batch by running the target parameter's member actions in order and stopping
 * at the first one that fails. A modify or delete action also gathers the services its drafting
 * implementation no longer needs and turns them into extra delete actions. These go on a shared
 * list that is drained after the members and can grow while it is drained. Each action that runs
 * is validated, may be sent to the task manager, is stamped finished and is committed by the retry
 * committer. Last, the batch request is stamped with the overall result and saved.
 */
package com.huawei.dsoe.dsoemanagementservice.business.executor.cascading;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.retry.RetryCascadingServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.converter.TimeConverterUtil;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.common.log.LogHelper;
import com.huawei.dsoe.dsoemanagementservice.dao.impl.MemberServiceDaoImpl;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.refer.ReferDeleteTrigger;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component("CascadingRetryExecutor")
@EnableAsync
@Lazy
public class CascadingRetryExecutor extends CascadingAbstractAsyncExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(CascadingRetryExecutor.class);

    @Resource(name = "memberServiceDao")
    @Lazy
    private MemberServiceDaoImpl memberServiceDao;

    @Resource(name = "uncommittedMemberServiceDao")
    @Lazy
    private MemberServiceDaoImpl uncommittedMemberServiceDao;

    @Resource(name = "RetryCascadingServiceDBCommitter")
    private RetryCascadingServiceDBCommitter retryDbCommitter;

    @Override
    protected boolean execute(CascadingActionParameter targetActionParameter) throws ServiceException {
        LOGGER.warn("CascadingRetryExecutor start, threadName:{}.", Thread.currentThread().getName());
        boolean isSucceed = true;

        // Copies the members into a working queue, so polling does not remove entries from the
        // target's own member list.
        LinkedList<CascadingActionParameter> actionParameterLinkedList = new LinkedList<>();
        actionParameterLinkedList.addAll(targetActionParameter.getMemberActionParameterList());

        // Shared with every executeOneMemberAction call, which appends any cascade deletes it
        // finds.
        LinkedList<CascadingActionParameter> needDeleteActionLinkedList = new LinkedList<>();

        CascadingActionParameter memberActionParameter;
        while (!actionParameterLinkedList.isEmpty()) {
            memberActionParameter = actionParameterLinkedList.poll();

            // The && short-circuits, so once an action fails no later action runs, and the break
            // leaves the remaining members unprocessed.
            isSucceed = isSucceed && executeOneMemberAction(memberActionParameter, needDeleteActionLinkedList);
            if (!isSucceed) {
                break;
            }
        }

        // Deletes found while this list drains are appended to the same list, so deletes of
        // deletes are handled too. After a failure the && skips the call, and the remaining
        // entries are only polled and dropped.
        while (!needDeleteActionLinkedList.isEmpty()) {
            CascadingActionParameter deleteActionParameter = needDeleteActionLinkedList.poll();
            isSucceed = isSucceed && executeOneMemberAction(deleteActionParameter,
                    needDeleteActionLinkedList);
        }

        // The batch request is marked finished with HTTP 200 only if every processed action
        // succeeded, otherwise 500, and is then persisted.
        updateRequestInfo(isSucceed, targetActionParameter.getBatchRequestInfo());
        requestDao.updateMo(targetActionParameter.getBatchRequestInfo());

        return isSucceed;
    }

    /**
     * Empty: a retry run records failures on the request infos and undoes nothing here.
     */
    @Override
    protected void rollBack(CascadingActionParameter actionParameter) throws ServiceException {
    }

    /**
     * Builds DELETE actions for the services that ReferDeleteTrigger reports for this action's
     * drafting implementation. Only MODIFY and DELETE actions can produce any; a missing
     * implementation or an empty trigger result gives an empty list. Each delete target is built
     * with the current request's customized parameters and recycle-bin flag.
     */
    private List<CascadingActionParameter> getNeedDelActionList(CascadingActionParameter memberActionParameter)
            throws ServiceException {
        List<CascadingActionParameter> needDelActionList = new LinkedList<>();

        if (ActionType.MODIFY == memberActionParameter.getActionType() || ActionType.DELETE == memberActionParameter
                .getActionType()) {

            // 删除关系判断
            ServiceImplementation impl = JsonUtil.getMapperWithNull().convertValue(
                    memberActionParameter.getDataParameter().getCurrImplInfo().getDraftingImpl(),
                    ServiceImplementation.class);

            if (null == impl) {
                return needDelActionList;
            }

            List<String> serviceIdList;

            ReferDeleteTrigger trigger = new ReferDeleteTrigger(boxForFulfillDao);
            serviceIdList = trigger.findServiceNeedDel(impl);

            if (CollectionUtils.isEmpty(serviceIdList)) {
                return needDelActionList;
            }
            for (String tempServiceId : serviceIdList) {
                // Reads the committed record first; a service that exists only as an uncommitted
                // draft is found by the second DAO.
                ServiceInfo serviceInfo = memberServiceDao.getMoById(tempServiceId);
                if (null == serviceInfo) {
                    serviceInfo = uncommittedMemberServiceDao.getMoById(tempServiceId);
                }
                RequestInfo currentRequestInfo = memberActionParameter.getDataParameter().getCurrService()
                        .getRequestInfo();
                ServiceInfo newServiceInfo = deleteServiceInfoBuilder
                        .build(serviceInfo, currentRequestInfo.getCustomizedParam(),
                                currentRequestInfo.getToRecycleBin());
                needDelActionList
                        .add(new CascadingActionParameter(serviceInfo, newServiceInfo, ActionType.DELETE));

            }
        }

        return needDelActionList;
    }

    /**
     * Runs one action and reports its outcome. An action with needOperate false returns true at
     * once and collects no deletes. Otherwise a validation result of 0 counts as success without a
     * task-manager call, and any other result sends the action to the task manager.
     */
    private boolean executeOneMemberAction(CascadingActionParameter memberActionParameter,
                                           List<CascadingActionParameter> needDeleteActionLinkedList)
            throws ServiceException {
        if (!memberActionParameter.isNeedOperate()) {
            LOGGER.info("this action do nothing, and request Id:{}",
                    memberActionParameter.getDataParameter().getCurrService().getRequestInfo().getId());
            return true;
        }
        boolean succeed = false;
        ServiceInfo currService = memberActionParameter.getDataParameter().getCurrService();
        // Stays true unless the try block records the result itself, so on the exception path the
        // finally block records it instead.
        boolean isNeedUpdateResult = true;

        try {
            int validateResult = validator.validate(memberActionParameter.getActionParameter(), true);

            if (validateResult == 0) {
                succeed = true;
            } else {
                succeed = callTaskMgr(memberActionParameter);
            }
            updateSerAndReqAfterAction(memberActionParameter, succeed, currService);
            isNeedUpdateResult = false;
        } catch (ServiceException ex) {
            LOGGER.warn("execute One Member Action failed", ex);
            // Keeps an error text that an earlier step already set; only a blank one is replaced
            // by the formatted exception, on both request infos.
            if (StringUtils.isEmpty(currService.getRequestInfo().getErrorInfo())) {
                String errorInfo = ExceptionTranslateHelper.formatException(ex, currService.getName());
                memberActionParameter.getRequestInfo().setErrorInfo(errorInfo);
                currService.getRequestInfo().setErrorInfo(errorInfo);
            }
            succeed = false;
            return succeed;
        } finally {
            if (isNeedUpdateResult) {
                updateSerAndReqAfterAction(memberActionParameter, succeed, currService);
            }
            // Runs after both success and failure, so cascade deletes are queued even for a failed
            // modify or delete, and each one is forced to operate.
            List<CascadingActionParameter> tempDelActionList = getNeedDelActionList(memberActionParameter);
            for (CascadingActionParameter tempDelAction : tempDelActionList) {
                tempDelAction.setNeedOperate(true);
                needDeleteActionLinkedList.add(tempDelAction);
            }
        }
        return succeed;
    }

    /**
     * Copies the service request's error text onto the action's request, stamps the service
     * request finished with 200 or 500, and hands the action to the retry committer to persist.
     */
    private void updateSerAndReqAfterAction(CascadingActionParameter memberActionParameter, boolean isSucceed,
                                            ServiceInfo currService) throws ServiceException {
        if (isSucceed) {
            LOGGER.warn("{} finished by afterServiceSuccess.", LogHelper.log(currService));
        } else {
            LOGGER.warn("{} finished by afterServiceFail.", LogHelper.log(currService));
        }

        memberActionParameter.getRequestInfo().setErrorInfo(currService.getRequestInfo().getErrorInfo());
        updateRequestInfo(isSucceed, currService.getRequestInfo());
        retryDbCommitter.commit(memberActionParameter);
    }

    /**
     * Marks a request finished at end progress with the current time. For example, isSucceed false
     * gives resultHTTPCode 500.
     */
    private void updateRequestInfo(boolean isSucceed, RequestInfo requestInfo) {
        requestInfo.setIsFinished(IsFinish.TRUE.getName());
        requestInfo.setProgress(RequestProgressEnum.END_PROGRESS.getValue());
        requestInfo.setReqFiniTime(TimeConverterUtil.timeLongToStr(System.currentTimeMillis()));
        requestInfo.setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
        requestInfo.setResultHTTPCode(isSucceed ? 200 : 500);
    }
}
