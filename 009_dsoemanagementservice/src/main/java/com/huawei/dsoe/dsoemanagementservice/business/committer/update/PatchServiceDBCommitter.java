/*
 * Records a patch to a single service and commits it later. unCommit deletes a stale request left
 * by an earlier uncommitted change of the same service, then writes the new uncommitted service
 * and its request in one transaction. commit refreshes the consistency state and hands the rest to
 * the base class's modifyCommit.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.update;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("PatchServiceDBCommitter")
@Lazy
public class PatchServiceDBCommitter extends BaseDBCommitter {
    private static final Logger LOGGER = LoggerFactory.getLogger(PatchServiceDBCommitter.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        // When an uncommitted record already exists for this service id under a different,
        // non-empty request id, that older request row is deleted before the new one is written.
        // For example, an existing request "r1" and a new request "r2" leave only "r2". A matching
        // or empty existing request id deletes nothing.
        ServiceInfo existedUnCmtService = uncommittedDao.getMoById(uncommittedService.getId());
        if (existedUnCmtService != null) {
            String existRequestId = existedUnCmtService.getRequestInfo().getId();
            if (StringUtils.isNotEmpty(existRequestId) && !uncommittedService.getRequestInfo().getId().equals(existRequestId)) {
                requestDao.delMo(existedUnCmtService.getRequestInfo());
            }
        }

        addOrUpdateUnCommitServiceInfo(uncommittedService);
        addOrUpdateRequest(uncommittedService);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {

        // The consistency state is refreshed before modifyCommit runs.
        updateServiceConsistentState(actionParameter);
        ServiceInfo uncommittedService = actionParameter.getDataParameter().getCurrService();
        LOGGER.warn("patch commitService updateMoAndUpdateRequest requestId:{}",
                uncommittedService.getRequestInfo().getId());

        modifyCommit(actionParameter);
    }

}
