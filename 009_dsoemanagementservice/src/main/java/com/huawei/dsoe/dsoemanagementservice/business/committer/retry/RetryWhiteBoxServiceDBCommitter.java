/*
 * Stages and commits a retry of a white-box batch made of a root service and its members. unCommit
 * upserts the task request, stages the root if it needs work, then collects member parameters from
 * the root. Each delete member is sent to the delete committer; any other member is staged only
 * when it needs work. commit follows the same root-then-members order without the request step.
 * Delete members are dispatched before the needs-operate flag is checked, so they are handled even
 * when that flag is false.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.retry;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseWhiteDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.committer.delete.DeleteWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("RetryWhiteBoxServiceDBCommitter")
public class RetryWhiteBoxServiceDBCommitter extends BaseWhiteDBCommitter<BatchWhiteActionParameter> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryWhiteBoxServiceDBCommitter.class);

    @Resource(name = "DeleteWhiteBoxServiceDBCommitter")
    private DeleteWhiteBoxServiceDBCommitter deleteCommitter;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        //第1步：更新批量请求
        RequestInfo taskRequest = batchParameter.getBatchRequestInfo();
        // The task request must be non-null here, since its ID is read without a null check.
        addOrUpdateTaskRequest(taskRequest);

        //第2步：更新根服务的待提交服务
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        // The root is staged first and only when its needs-operate flag is set. Its members are
        // processed whatever that flag says.
        if (rootParameter.isNeedOperate()) {
            unCommitUpdateServiceInfo(rootParameter);
        }
        //第3步：更新成员服务待提交
        List<WhiteActionParameter> memberActionParameterList = new ArrayList<>();
        // The list is filled from the root parameter, and both unCommit and commit iterate the
        // members in that order.
        collectActionParameter(rootParameter, memberActionParameterList);

        for (WhiteActionParameter memberActionParameter : memberActionParameterList) {
            // The action type is checked before isNeedOperate, so a delete member goes to the
            // delete committer even with the flag false.
            if (ActionType.DELETE == memberActionParameter.getActionType()) {
                deleteCommitter.unCommitMemberService(memberActionParameter);
            } else if (memberActionParameter.isNeedOperate()) {
                unCommitUpdateServiceInfo(memberActionParameter);
            }
        }
    }


    private void addOrUpdateTaskRequest(RequestInfo taskRequest) throws ServiceException {
        //新增或更新批量请求
        boolean isRequestExist = requestDao.isExisted(taskRequest.getId());
        if (!isRequestExist) {
            LOGGER.info("db addService add request:{}", taskRequest.getId());
            requestDao.addMo(taskRequest);
        } else {
            LOGGER.info("db addService update request:{}", taskRequest.getId());
            requestDao.updateMo(taskRequest);
        }
    }

    /**
     * When called from unCommit on the same instance, this runs inside unCommit's transaction
     * rather than starting its own.
     */
    @Transactional(rollbackFor = Exception.class)
    public void unCommitUpdateServiceInfo(WhiteActionParameter actionParameter) throws ServiceException {
        ServiceInfo newServiceInfo = actionParameter.getDataParameter().getCurrService();
        // The impl copy is inserted before the service is written, the reverse of the order used
        // in the single-service retry committer.
        ImplInfo newImpl = implDao.getMoById(newServiceInfo.getImplID());
        if (null != newImpl) {
            newImpl.setId(UUIDUtils.createUuid());
            newServiceInfo.setImplID(newImpl.getId());
            implDao.addMo(newImpl);
            LOGGER.warn("Retry service {} request {} generate Impl {}.", newServiceInfo.getId(), newServiceInfo.getRequestInfo().getId(), newServiceInfo.getImplID());
        }
        addOrUpdateUnCommitServiceInfo(newServiceInfo);
        addOrUpdateRequest(newServiceInfo);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void commit(BatchWhiteActionParameter batchParameter) throws ServiceException {
        //第1步：提交根服务
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        // The root is committed only when it needs work, and before any member, as in unCommit.
        if (rootParameter.isNeedOperate()) {
            commitRetryServiceInfo(rootParameter);
        }

        //第2步：更新成员服务
        List<WhiteActionParameter> memberActionParameterList = new ArrayList<>();
        collectActionParameter(rootParameter, memberActionParameterList);

        for (WhiteActionParameter memberActionParameter : memberActionParameterList) {
            // Delete members go to commitDeleteMemberService here, while unCommit sent them to
            // unCommitMemberService.
            if (ActionType.DELETE == memberActionParameter.getActionType()) {
                deleteCommitter.commitDeleteMemberService(memberActionParameter);
            } else if (memberActionParameter.isNeedOperate()) {
                commitRetryServiceInfo(memberActionParameter);
            }
        }
    }
}
