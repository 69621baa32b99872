/*
 * Upgrades a white-box service by re-creating it at a target service version. A create request is
 * built from a copy of the existing instance and the new instance is stamped with the target
 * version. The old instance's creator, modifier, times, state and action are carried onto an
 * UpgradeActionParameter. That parameter is then run through the white-box operator, with this
 * handler as the callback. Commit and uncommit go to the upgrade DB committer, and the post-step
 * callbacks only log. A failure, whether thrown or reported through the batch request's result
 * code, is recorded as an ErrorInfoModel in the UpgradeExecutionContext instead of being rethrown
 * to the caller.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.upgrade;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.ErrorInfoModel;
import com.huawei.dsoe.dsoemanagementservice.business.committer.upgrade.UpgradeCreateWhiteBoxServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.create.WhiteBoxServiceCreateHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.WhiteBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.UpgradeActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.VersionUpgradeMode;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.exception.ExceptionTranslateHelper;
import com.huawei.dsoe.dsoemanagementservice.handle.CommonHandler;
import com.huawei.dsoe.dsoemanagementservice.log.LogModuleEnum;
import com.huawei.dsoe.dsoemanagementservice.log.WriteLogForSpecifiedClass;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.operator.DeepCopyOperator;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.upgrade.UpgradeExecutionContext;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 白盒服务升级创建处理类
 */

@Component
public class WhiteBoxServiceUpgradeCreateHandler
    extends WhiteBoxServiceCreateHandler
{

    private static final Logger LOGGER = LoggerFactory.getLogger(WhiteBoxServiceUpgradeCreateHandler.class);
    
    private static final int DEFAULT_TIMEOUT = 300;
    
    @Resource
    private WriteLogForSpecifiedClass specialClassLog;
    
    @Autowired
    private WhiteBoxOperator operator;
    
    @Resource
    private CommonHandler commonHandler;
    
    @Resource
    private ServiceHookInvoker hookInvoker;
    
    @Resource(name = "UpgradeCreateWhiteBoxServiceDBCommitter")
    private UpgradeCreateWhiteBoxServiceDBCommitter dbCommitter;
    
    /**
     * 
     * 服务升级执行入口
     * @param httpContext Http上下文
     * @param upgradeExecContext 升级执行上下文
     * @param oldServiceInfo 旧服务信息
     * @param targetServiceVersion 目标服务版本号
     * @throws ServiceException 业务异常
     */
    public void upgradeCreateService(HttpContext httpContext, UpgradeExecutionContext upgradeExecContext,
        ServiceInfo oldServiceInfo, String targetServiceVersion)
        throws ServiceException
    {
        // Set only in the catch block. The finally block uses it to choose between recording the
        // exception and checking the batch result code.
        Throwable curThrowable = null;
        UpgradeActionParameter actionParameter = null;
        try
        {
            // The request is built from a copy, while oldServiceInfo itself is read again later
            // for creator, versions, times, state and action type.
            ServiceInfo tempServiceInfo = DeepCopyOperator.copy(oldServiceInfo);
            ServiceReqPara reqPra = makeCreateReqPara(tempServiceInfo);
            ServiceInfo newServiceInfo = commonHandler.makeCreateServiceInfo(httpContext, reqPra);
            // X服务升级过程中，服务类型的版本设置为目标版本
            newServiceInfo.modifyProperties("serviceTypeVersion", targetServiceVersion);
            // The request is tagged X-version mode, matching the mode set on the action parameter
            // below.
            newServiceInfo.getRequestInfo().setVersionUpgradeMode(VersionUpgradeMode.X_VERSION_MODE.getName());
            
            // The generated instance takes the old instance's creator and modifier.
            reSetServiceInfo(oldServiceInfo, newServiceInfo);
            // The pre-upgrade hook sees the new instance together with both the old and the target
            // version, before any action parameter exists.
            hookInvoker.preUpgrade(newServiceInfo, oldServiceInfo.getServiceTypeVersion(), targetServiceVersion);
            actionParameter = new UpgradeActionParameter(null, newServiceInfo, ActionType.CREATE);
            // Derived from the old instance, not the new one. For example, result code 200 and a
            // non-failed state give true, while result code 404 gives false.
            actionParameter.setNormalService(UpgradeHandlerUtil.judgeServiceNormal(oldServiceInfo));
            actionParameter.setSaveDBOnce(true);
            actionParameter.setProvisionLowerService(false);
            actionParameter.setVersionUpgradeMode(VersionUpgradeMode.X_VERSION_MODE);
            actionParameter.setUpgradeExecContext(upgradeExecContext);
            // The old create time, update time, consistent state and request action type are
            // handed over so the committer can keep them for the re-created record.
            actionParameter.setOldCreateTime(oldServiceInfo.getCreateTime());
            actionParameter.setOldUpdateTime(oldServiceInfo.getUpdateTime());
            actionParameter.setConsistentState(oldServiceInfo.getConsistentState());
            actionParameter.setOldReqAction(oldServiceInfo.getRequestInfo().getActionType());
            BatchWhiteActionParameter batchWhiteActionParameter = new BatchWhiteActionParameter(actionParameter, null);
            // This handler is passed as the callback object, so the operator can invoke its
            // commit, unCommit and post-step overrides.
            operator.execute(this, batchWhiteActionParameter);
        }
        catch(Throwable throwable)
        {
            // The failure is logged against the old service id. Recording it into the upgrade
            // context is left to the finally block.
            specialClassLog.error(LogModuleEnum.SERVICE_UPGRADE,
                LOGGER,
                "Service {} upgrade failed.",
                oldServiceInfo.getId(),
                throwable);
            curThrowable = throwable;
            // The return does not skip the finally block. The error is still recorded there, and
            // the exception is not propagated.
            return;
        }
        finally
        {
            if(null != curThrowable)
            {
                dealException(upgradeExecContext, oldServiceInfo, curThrowable);
            }
            else
            {
                // Without an exception, the outcome is read from the batch request info that the
                // operator filled in.
                if (null != actionParameter)
                {
                    RequestInfo requestInfo = actionParameter.getBatchRequestInfo();
                    Integer rstHttpCode = requestInfo.getResultHTTPCode();
                    // The same success rule as UpgradeHandlerUtil applies. For example, 0 or 200
                    // records nothing, while 500 records the request's error info under the old
                    // service id and name.
                    if (0 != rstHttpCode && !HttpCode.isSucess(rstHttpCode))
                    {
                        ErrorInfoModel errorInfoModel =
                            new ErrorInfoModel(oldServiceInfo.getId(), oldServiceInfo.getName(),
                                requestInfo.getErrorInfo());
                        upgradeExecContext.putErrorInfoModel(errorInfoModel);
                    }
                }
            }
        }
    }
    
    /**
     * Rollback of persisted data is delegated entirely to the upgrade DB committer.
     */
    @Override
    public void unCommit(BatchWhiteActionParameter actionParameter)
        throws ServiceException
    {
        dbCommitter.unCommit(actionParameter);
    }
    
    /**
     * Persistence is delegated entirely to the upgrade DB committer.
     */
    @Override
    public void commit(BatchWhiteActionParameter actionParameter)
        throws ServiceException
    {
        dbCommitter.commit(actionParameter);
    }
    
    /**
     * Only logs at info level, so no asynchronous follow-up runs after success.
     */
    @Override
    public void asyncExecutePostSuccess(BatchWhiteActionParameter actionParameter)
        throws ServiceException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("asyncExecutePostSuccess no need deal.");
        }        
    }
    
    /**
     * Only logs at info level, so no post-request hook runs for an upgrade create.
     */
    @Override
    public void executePostRequestHook(BatchWhiteActionParameter parameter)
        throws ServiceException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("executePostRequestHook no need deal.");
        }
    }
    
    /**
     * Only logs at info level, so no post operation is performed.
     */
    @Override
    public void executePostOperation(BatchWhiteActionParameter actionParameter)
        throws ServiceException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("executePostOperation no need deal.");
        }
    }
    
    /**
     * The create request asks for the PROVISIONED state, copies the properties, uses a timeout of
     * 300, disables auto rollback with the string "false", and attaches the soft-create customized
     * flag.
     */
    private ServiceReqPara makeCreateReqPara(ServiceInfo serviceInfo) throws ServiceException
    {
        ServiceReqPara reqPara = new ServiceReqPara();
        reqPara.setIntentProvisonState(ProvisionStateEnum.PROVISIONED.getName());
        reqPara.setProperties(serviceInfo.getProperties());
        reqPara.setReqTimeout(DEFAULT_TIMEOUT);
        reqPara.setIsAutoRollback(Boolean.FALSE.toString());
        reqPara.setCustomizedParam(buildCustomizedFlag());
        return reqPara;
    }
    
    /**
     * Parses a fixed JSON document that sets fulfillment.softCreate to true. On an IOException it
     * logs and returns null, so the request then carries a null customized parameter.
     */
    private static JsonNode buildCustomizedFlag() {
        try {
            String softCreateFlag = "{\"fulfillment\":{\"softCreate\":true}}";
            return JsonUtil.buildIgnoreNullFailMapper().readTree(softCreateFlag);
        } catch (IOException e) {
            LOGGER.error("SoftProvision  convert CustomizedFlag failed!", e);
        }
        return null;
    }
    
    /**
     * The creator and modifier are written through modifyProperties, the same path used for
     * serviceTypeVersion.
     */
    private void reSetServiceInfo(ServiceInfo oldServiceInfo, ServiceInfo newServiceInfo) throws ServiceException
    {
        newServiceInfo.modifyProperties("creator", oldServiceInfo.getCreator());
        newServiceInfo.modifyProperties("modifier", oldServiceInfo.getModifier());
    }
    
    /**
     * 处理异常，格式化成可以入库的类型
     * @param upgradeExecContext 升级执行上下文
     * @param serviceInfo 业务实例
     * @param throwable 抛出的异常
     */
    private void dealException(UpgradeExecutionContext upgradeExecContext, ServiceInfo serviceInfo,
        Throwable throwable)
    {
        String errorInfo;
        // A ServiceException is formatted as-is. Any other throwable becomes a generic
        // FULFILLMENT_UNKNOWN_ERROR, so every failure still yields a formatted error string tagged
        // with the service name.
        if(throwable instanceof ServiceException)
        {
            errorInfo =
                ExceptionTranslateHelper.formatException((ServiceException)throwable, serviceInfo.getName());
        }
        else
        {
            errorInfo =
                ExceptionTranslateHelper.formatException(
                    new InnerServiceException(ExceptionErrorCode.FULFILLMENT_UNKNOWN_ERROR),
                    serviceInfo.getName());
        }
        
        // The error is keyed by the old service's id and name, so it points at the instance being
        // upgraded.
        ErrorInfoModel errorInfoModel = new ErrorInfoModel(serviceInfo.getId(), serviceInfo.getName(), errorInfo);
        upgradeExecContext.putErrorInfoModel(errorInfoModel);
    }
    
}
