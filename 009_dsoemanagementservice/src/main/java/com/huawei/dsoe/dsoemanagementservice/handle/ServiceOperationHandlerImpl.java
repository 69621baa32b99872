/*
 * Helpers for service operations: recomputing a modify work plan between two implementation
 * snapshots, and turning an upgrade request into a put-style update.
 */
package com.huawei.dsoe.dsoemanagementservice.handle;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.handler.modify.PatchUpdateServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.OperationReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.innermodel.api.CalcWorkPlanReq;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.innermodel.enums.ActionEnum;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ServiceOperationHandlerImpl {

    @Autowired
    @Lazy
    private DSOEFulfillmentServiceDelegateV2 dsoeFulfillmentServiceDelegateV2;

    @Resource
    @Lazy
    private PatchUpdateServiceHandler putUpdateServiceHandler;

    /**
     * Asks fulfillment for a MODIFY work plan going from oldImplInfo to implInfo. A null result
     * leaves implInfo's existing work plan unchanged.
     */
    public void resetWorkPlan(ImplInfo oldImplInfo, ImplInfo implInfo) throws ServiceException {
        CalcWorkPlanReq calcWorkPlanReq = new CalcWorkPlanReq();
        calcWorkPlanReq.setPrevImplInfo(oldImplInfo);
        calcWorkPlanReq.setCurrImplInfo(implInfo);
        calcWorkPlanReq.setAction(ActionEnum.MODIFY);

        // 计算实施步骤
        WorkPlan workPlan = dsoeFulfillmentServiceDelegateV2.calcBusinessWorkPlan(calcWorkPlanReq);
        if (Objects.nonNull(workPlan)) {
            implInfo.setWorkPlan(workPlan);
        }
    }

    /**
     * The context is stored in the thread-local holder before delegating, so code that reads the
     * global HttpContext during the update finds this request's context.
     */
    public CUDRspID upgradeService(HttpContext context, ServiceInfo serviceInfo, OperationReqPara operationReqPara) throws ServiceException {
        ServiceReqPara serviceReqPara = makeUpdateReqFromUpgradeReq(serviceInfo, operationReqPara);
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        return putUpdateServiceHandler.putUpdateService(context, serviceInfo, serviceReqPara);
    }

    /**
     * The update carries the service's current properties, intent state and update time unchanged.
     * Only the request metadata (rollback flag, comment, request id, timeout) comes from the
     * operation request.
     */
    private ServiceReqPara makeUpdateReqFromUpgradeReq(ServiceInfo serviceInfo, OperationReqPara operationReqPara) {

        ServiceReqPara serviceReqPara = new ServiceReqPara();
        serviceReqPara.setIsAutoRollback(operationReqPara.getIsAutoRollback());
        serviceReqPara.setReqComment(operationReqPara.getReqComment());
        serviceReqPara.setRequestID(operationReqPara.getRequestID());
        serviceReqPara.setReqTimeout(operationReqPara.getReqTimeout());
        serviceReqPara.setIntentProvisonState(serviceInfo.getIntentProvisonState());
        serviceReqPara.setProperties(serviceInfo.getProperties());
        serviceReqPara.setUpdateTime(serviceInfo.getUpdateTime());
        return serviceReqPara;
    }
}
