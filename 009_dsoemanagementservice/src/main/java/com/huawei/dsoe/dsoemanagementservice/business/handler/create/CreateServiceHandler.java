/*
 * Creates a single service through the black-box flow. createService builds a CREATE
 * ActionParameter, records operator information for the operation log, and passes this handler
 * with the parameter to BlackBoxOperator.execute. The handler supplies setup through
 * CreateServiceInfoBuilder, and the uncommitted and committed database steps through the committer
 * bean named CreateServiceDBCommitter; the remaining lifecycle steps come from the base class.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.create;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.builder.CreateServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.create.CreateServiceDBCommititer;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operationlog.OperationLogPolicy;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @Description 创建服务handler
 */
@Component
@Lazy
public class CreateServiceHandler extends AbstractServiceHandler {

    @Autowired
    private BlackBoxOperator operator;

    @Autowired
    @Lazy
    private CreateServiceInfoBuilder serviceInfoBuilder;

    @Resource(name = "CreateServiceDBCommitter")
    private CreateServiceDBCommititer dbCommititer;

    /**
     * 创建服务
     * 
     * @param context HttpContext
     * @param serviceInfo ServiceInfo
     * @param serviceReqPara ServiceReqPara
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID createService(HttpContext context, ServiceInfo serviceInfo, ServiceReqPara serviceReqPara)
            throws ServiceException {
        ActionParameter actionParameter = new ActionParameter(null, serviceInfo, ActionType.CREATE);
        // The pre-drafting implementation id from the request parameters is copied into the data
        // parameter before execution.
        actionParameter.getDataParameter().setPreDraftingImplID(serviceReqPara.getPreDraftingImplID());
        // Operator information is attached before execute, under the CREATE_SERVICE log policy and
        // using the HTTP context.
        operationLog.setOperatorInfo(actionParameter, context, OperationLogPolicy.CREATE_SERVICE);
        // Whatever BlackBoxOperator.execute returns, with this handler supplying the lifecycle
        // steps, is passed back unchanged.
        return operator.execute(this, actionParameter);
    }

    @Override
    public void initActionParameter(ActionParameter actionParameter) throws ServiceException {
        serviceInfoBuilder.initActionParameter(actionParameter);
    }

    @Override
    public void unCommit(ActionParameter actionParameter) throws ServiceException {
        dbCommititer.unCommit(actionParameter);
    }

    @Override
    public void commit(ActionParameter actionParameter) throws ServiceException {
        dbCommititer.commit(actionParameter);
    }

}
