/*
 * Makes a workflow-mode copy of a service. The old service is deep-copied so the original is left
 * unchanged. The copy gets a new WORKFLOW request with no customized parameters, WORKFLOWINIT as
 * its provision state and WORKFLOWDESIGNED as its intent state. That intent state is copied onto
 * the request as well. The HttpContext comes from the thread-local holder.
 */
package com.huawei.dsoe.dsoemanagementservice.business.builder;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.IsFinish;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ReqBasicInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class WorkFlowServiceInfoBuilder {
    @Resource
    private CommonHandler commonHandler;

    public ServiceInfo build(ServiceInfo oldServiceInfo, RpcReqPara operationReqPara)
            throws ServiceException {
        HttpContext context = HttpContextThreadLocalUtil.getGlobalHttpContext();
        ServiceInfo serviceInfo = DeepCopyOperator.copy(oldServiceInfo);
        // The fourth argument is the name of IsFinish.FALSE.
        ReqBasicInfo reqBasicInfo = new ReqBasicInfo(ActionType.WORKFLOW,operationReqPara.getRequestID(),
            operationReqPara.getReqComment(), IsFinish.FALSE.getName(),operationReqPara.getReqTimeout());
        RequestInfo requestInfo = commonHandler.makeRequestInfo(context,serviceInfo, reqBasicInfo,null);
        serviceInfo.setRequestInfo(requestInfo);
        serviceInfo.setIntentProvisonState(ProvisionStateEnum.WORKFLOWDESIGNED.getName());
        serviceInfo.setProvisonState(ProvisionStateEnum.WORKFLOWINIT.getName());
        // Copied after the service's intent is set, so both the service and its request carry
        // WORKFLOWDESIGNED.
        requestInfo.setIntentProvisonState(serviceInfo.getIntentProvisonState());
        return serviceInfo;
    }
}
