/*
 * Commit stores the current request and, when an impl result is present, saves the workflow impl
 * as that request's response body; unCommit does nothing.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Build response for uncommited workflow process.
 *
 */
@Component("WorkFlowServiceDBCommitter")
@Lazy
public class WorkFlowServiceDBCommitter extends BaseDBCommitter {

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {

    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {

        RequestInfo currRequestInfo = actionParameter.getDataParameter().getCurrService().getRequestInfo();
        // The request row is updated even when there is no impl result.
        requestDao.updateMo(currRequestInfo);

        // update workflow request info
        RequestInfoEx requestInfoEx = new RequestInfoEx();
        requestInfoEx.setRequestId(currRequestInfo.getId());
        ImplResult implResult = actionParameter.getDataParameter().getImplResult();
        if (implResult != null) {
            // The workflow impl is converted to a JsonNode and written in the extended request
            // record keyed on the request id.
            requestInfoEx.setRspBody(JsonUtil.getMapperWithNull().convertValue(implResult.getImplInfo().getWorkflowImpl(),
                    JsonNode.class));
            requestDao.updateExMo(requestInfoEx);
        }
    }


}
