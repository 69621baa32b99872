/*
 * Persists the outcome of an upgrade that re-creates a white-box service. commit only handles
 * batches whose root parameter is an UpgradeActionParameter, and it defers the work by registering
 * that parameter in its upgrade execution context. commitDataImpl later does the database writes
 * in one transaction. It checks the batch request's result code, deletes the current service
 * through the inherited unionDao, restores the pre-upgrade action type and timestamps, and clears
 * the version upgrade mode. It then re-inserts the root and each member service, with their impl
 * and request records, through commitCreateService.
 */
package com.huawei.dsoe.dsoemanagementservice.business.committer.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.committer.BaseWhiteDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.UpgradeActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("UpgradeCreateWhiteBoxServiceDBCommitter")
@Lazy
public class UpgradeCreateWhiteBoxServiceDBCommitter extends BaseWhiteDBCommitter<BatchWhiteActionParameter>
{
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeCreateWhiteBoxServiceDBCommitter.class);
    
    @Resource
    private RequestDao requestDao;
    
    @Resource
    private ServiceDao serviceDao;
    
    /**
     * commit itself only registers the parameter in memory, so there is no database state for this
     * committer to reverse.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unCommit(BatchWhiteActionParameter batchParameter) throws ServiceException
    {
        // nothing to undo
    }
    
    @Override
    public void commit(BatchWhiteActionParameter batchParameter) throws ServiceException
    {
        WhiteActionParameter rootParameter = batchParameter.getRootParameter();
        // Batches rooted in any other parameter type are ignored, and no work is registered for
        // commitDataImpl.
        if (!(rootParameter instanceof UpgradeActionParameter))
        {
            return;
        }
        UpgradeActionParameter actionParam = (UpgradeActionParameter) rootParameter;
        // Only registration happens here; the rows are written when commitDataImpl is later given
        // this same parameter.
        actionParam.getUpgradeExecContext().putUpgradeActionParam(actionParam);
    }
    
    /**
     * rollbackFor = Exception.class makes checked ServiceExceptions from the DAO calls roll back
     * the transaction too, so a failed insert does not leave the service deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    public void commitDataImpl(UpgradeActionParameter actionParam) throws ServiceException
    {
        ServiceInfo currServiceInfo = actionParam.getDataParameter().getCurrService();
        RequestInfo batchReqInfo = actionParam.getBatchRequestInfo();
        Integer rstHttpCode = batchReqInfo.getResultHTTPCode();
        
        // A result of 0 passes this check, as does any code HttpCode.isSucess accepts. Any other
        // code is logged, and the method returns before anything is deleted, so the stored service
        // stays as it was.
        if (0 != rstHttpCode && !HttpCode.isSucess(rstHttpCode))
        {
            LOGGER.error("Service {} upgrade failed, errorInfo: {}.",
                currServiceInfo.getId(),
                batchReqInfo.getErrorInfo());
            return;
        }
        
        // delete old service info and set new servcie info
        unionDao.deleteCurrentService(currServiceInfo.getId());
        
        // Normal services take the consistent state carried by the parameter; any other service is
        // stored with the string "false".
        currServiceInfo.setConsistentState(actionParam.isNormalService() ? actionParam.getConsistentState()
            : Boolean.FALSE.toString());
        
        // clear versionUpgradeMode
        currServiceInfo.getRequestInfo().setVersionUpgradeMode(VersionUpgradeMode.NONE.getName());
        // The re-inserted rows get the action type and the create and update times saved from
        // before the upgrade, instead of the values of the upgrade request.
        currServiceInfo.getRequestInfo().setActionType(actionParam.getOldReqAction());
        currServiceInfo.setCreateTime(actionParam.getOldCreateTime());
        currServiceInfo.setUpdateTime(actionParam.getOldUpdateTime());

        RequestInfo batchRequestInfo = actionParam.getBatchRequestInfo();
        if (null != batchRequestInfo)
        {
            batchRequestInfo.setVersionUpgradeMode(VersionUpgradeMode.NONE.getName());
        }

        // The root goes in first through serviceDao; members gathered by the inherited
        // collectActionParameter then go in through memberServiceDao.
        commitCreateService(true, actionParam);
        
        // add implInfo for member service
        List<WhiteActionParameter> memberActionParameter = new ArrayList<WhiteActionParameter>();
        collectActionParameter(actionParam, memberActionParameter);
        if (CollectionUtils.isNotEmpty(memberActionParameter))
        {
            for (WhiteActionParameter actionParameter : memberActionParameter)
            {
                commitCreateService(false, actionParameter);
            }
        }
    }
    
    /**
     * Inserts one service's impl info, its service record and its request record, in that order.
     * isRootService selects which service DAO is used, and the request's upgrade mode is reset to
     * NONE before it is inserted.
     */
    private void commitCreateService(boolean isRootService, WhiteActionParameter actionParameter)
        throws ServiceException
    {
        ServiceInfo curServiceInfo = actionParameter.getDataParameter().getCurrService();
        implDao.addMo(actionParameter.getDataParameter().getCurrImplInfo());
        
        if (isRootService)
        {
            serviceDao.addMoNoRequest(curServiceInfo);
        }
        else
        {
            memberServiceDao.addMoNoRequest(curServiceInfo);
        }
        
        RequestInfo curRequestInfo = curServiceInfo.getRequestInfo();
        if (null != curRequestInfo)
        {
            curRequestInfo.setVersionUpgradeMode(VersionUpgradeMode.NONE.getName());
        }
        requestDao.addMo(curServiceInfo.getRequestInfo());
    }
    
}
