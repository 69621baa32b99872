/*
 * Rolls back a batch white-box request identified by its batch request ID.
 * RollbackServiceInfoBuilderV2 turns the ID and force flag into a BatchWhiteActionParameter, which
 * WhiteBoxOperator runs with this handler. The commit and unCommit overrides delegate to
 * RollbackServiceDBCommitterV2. initActionParameter prepares only the root parameter, and
 * separateTree does nothing.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.rollback;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.builder.RollbackServiceInfoBuilderV2;
import com.huawei.dsoe.dsoemanagementservice.business.committer.rollback.RollbackServiceDBCommitterV2;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractWhiteRequestHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.WhiteBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 目前处理批量回退离网标杆业务
 */
@Component
public class WhiteBoxRequestRollbackHandler extends AbstractWhiteRequestHandler
{
    @Autowired
    private WhiteBoxOperator operator;

    @Resource(name = "RollbackServiceDBCommitterV2")
    private RollbackServiceDBCommitterV2 dbCommitter;

    /**
     * rollback white box request
     *
     * @param batchRequestID batchRequestID
     * @param force force
     * @return CUDRspID
     * @throws ServiceException ServiceException
     */
    public CUDRspID rollbackWhiteBoxService(String batchRequestID, String force)
            throws ServiceException
    {
        // A new builder is created for each call, so no builder state is shared between rollbacks;
        // the force flag goes into the parameter unchanged.
        BatchWhiteActionParameter batchWhiteActionParameter =
                new RollbackServiceInfoBuilderV2(batchRequestID, force).buildWhiteBoxActionParameter();

        return operator.execute(this, batchWhiteActionParameter);
    }

    @Override
    public void unCommit(BatchWhiteActionParameter actionParameter) throws ServiceException
    {
        dbCommitter.unCommit(actionParameter);
    }

    @Override
    public void commit(BatchWhiteActionParameter actionParameter) throws ServiceException
    {
        dbCommitter.commit(actionParameter);
    }

    @Override
    public void initActionParameter(BatchWhiteActionParameter actionParameter)
    {
        // Only the root parameter of the batch is initialised, through the builder's static
        // method; child parameters are not touched here.
        RollbackServiceInfoBuilderV2.initActionParameter(actionParameter.getRootParameter());
    }

    /**
     * Left empty, so the batch tree is kept whole for this rollback rather than split.
     */
    @Override
    public void separateTree(BatchWhiteActionParameter batchParams) throws ServiceException
    {

    }
}
