/*
 * Runs a named workflow on an existing service instance and reads back a workflow request's
 * outputs or draft. Execution first locks the instance and stores the HttpContext in thread-local
 * storage. It then reloads the instance, rebuilds it with the caller's parameters, moves its
 * serviceTypeVersion to the version returned by the catalog, and runs the pre-request hook.
 * Unlocking happens in finally. Only after unlocking is the RequestInfo persisted and the WORKFLOW
 * action run through the black-box operator, with this handler as the callback. Commit and
 * uncommit go to the workflow DB committer. The two read methods load the stored request and its
 * extension record and copy them into an RpcResultInfo.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler.workflow;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.business.builder.WorkFlowServiceInfoBuilder;
import com.huawei.dsoe.dsoemanagementservice.business.committer.WorkFlowServiceDBCommitter;
import com.huawei.dsoe.dsoemanagementservice.business.handler.AbstractServiceHandler;
import com.huawei.dsoe.dsoemanagementservice.business.operation.BlackBoxOperator;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.catalog.CatalogServiceAdapter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.dao.ServiceDao;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfoEx;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcReqPara;
import com.huawei.dsoe.dsoemanagementservice.client.model.RpcResultInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;
import com.huawei.dsoe.dsoemanagementservice.plugin.HookPluginParam;
import com.huawei.dsoe.dsoemanagementservice.plugin.ServiceHookInvoker;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import java.net.HttpURLConnection;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 
 * 执行工作流服务处理器
 */
@Component
@Lazy
public class WorkflowServiceHandler
    extends AbstractServiceHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowServiceHandler.class);
    
    @Resource
    @Lazy
    private RequestDao requestDao;
    
    @Resource
    @Lazy
    private ServiceHookInvoker serviceHookInvoker;
    
    @Resource
    @Lazy
    private LockOperator lockOperator;
    
    @Resource(name = "serviceDao")
    @Lazy
    private ServiceDao serviceDao;
    
    @Resource
    @Lazy
    private WorkFlowServiceInfoBuilder workFlowServiceInfoBuilder;
    
    @Autowired
    private BlackBoxOperator operator;
    
    @Resource(name = "WorkFlowServiceDBCommitter")
    private WorkFlowServiceDBCommitter dbCommitter;
    
    /**
     * 获取工作流的输出
     * @param requestID 请求ID
     * @return 请求的返回信息
     * @throws ServiceException 业务异常
     */
    public RpcResultInfo getWorkflow(String requestID)
        throws ServiceException
    {
        // The base request row is loaded without its extension, which is fetched separately below
        // only when it is needed.
        RequestInfo requestInfo = requestDao.getMoWithoutExById(requestID);
        if (null == requestInfo)
        {
            LOGGER.error("Request {} does not exist.", requestID);
            // An unknown request id is reported as a bad request with HTTP 404.
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpURLConnection.HTTP_NOT_FOUND);
        }
        RequestInfoEx requestInfoEx = requestDao.getExMoById(requestID);
        // When no extension record exists, the outputs are null, while id, error, progress and
        // finished state still come from the request.
        return constructRpcResultInfo(null == requestInfoEx ? null : requestInfoEx.getRspBody(), requestInfo);
    }
    
    /**
     * 对资源实例执行工作流
     * @param context HttpContext
     * @param workflowName 工作流名称
     * @param dbServiceInfo db中的资源信息
     * @param operationReqPara 接口层传入的参数信息
     * @return CUDRspID
     * @throws ServiceException 业务异常
     */
    public CUDRspID execWorkflowForServiceInstance(HttpContext context, String workflowName,
        ServiceInfo dbServiceInfo, RpcReqPara operationReqPara)
        throws ServiceException
    {
        // 加锁
        lockOperator.lock(dbServiceInfo);
        
        // 设置全局变量
        HttpContextThreadLocalUtil.setGlobalHttpContext(context);
        
        // Declared outside the try block so they can be used after the finally block. If the try
        // block throws, the lock is released and the exception propagates before either one is
        // read.
        ActionParameter actionParam;
        RequestInfo requestInfo;
        try
        {
            // 获取数据库中最新的实例信息
            ServiceInfo newDbServiceInfo = serviceDao.getMoById(dbServiceInfo.getId());
            // 获取当前实例信息
            ServiceInfo serviceInfo = workFlowServiceInfoBuilder.build(newDbServiceInfo, operationReqPara);
            
            // 升级服务类型版本
            String maxVersion = CatalogServiceAdapter.upgradeZVersion(serviceInfo.getServiceType(),
                serviceInfo.getServiceTypeVersion());
            // The workflow runs against the version returned by the catalog for this service type
            // and current version, not against the stored version.
            serviceInfo.modifyProperties("serviceTypeVersion", maxVersion);
            
            // 生成ActionParameter
            actionParam = new ActionParameter(null, serviceInfo, ActionType.WORKFLOW);
            
            // 把工作流名称写入到parameter
            actionParam.getDataParameter().setWorkflowName(workflowName);
            
            // 接口输入的数据
            actionParam.getDataParameter().setInputs(operationReqPara.getInputInfo());
            
            // RequestInfo
            requestInfo = serviceInfo.getRequestInfo();
            // The hook parameter carries the HttpContext, the request, the rebuilt instance, the
            // action type name and the workflow name, all taken from the action parameter just
            // built.
            HookPluginParam pluginParam = new HookPluginParam(actionParam);
            pluginParam.setHttpContext(context)
                .setRequestInfo(requestInfo)
                .setNewServiceInfo(serviceInfo)
                .setActionType(actionParam.getActionType().getName())
                .setWorkflowName(actionParam.getDataParameter().getWorkflowName());
            // The pre-request hook runs while the instance lock is still held, and an exception
            // from it prevents the request from being persisted or executed.
            serviceHookInvoker.preRequest(pluginParam);
        }
        finally
        {
            // 解锁
            lockOperator.unLock(dbServiceInfo);
        }
        
        // RequestInfo 入库
        requestDao.addMo(requestInfo);
        
        // 执行业务逻辑
        CUDRspID rspID = operator.execute(this, actionParam);
        
        // 返回状态码
        HttpContextThreadLocalUtil.getGlobalHttpContext().setResponseStatus(HttpURLConnection.HTTP_OK);
        
        // The response id comes from the operator. The 200 status was set just before on the
        // HttpContext held in thread-local storage.
        return rspID;
    }
    
    /**
     * 
     * 获取工作流的草稿
     * @param requestID 请求ID
     * @return 请求的返回信息
     * @throws ServiceException 业务异常
     */
    public RpcResultInfo getWorkflowDrafting(String requestID)
        throws ServiceException
    {
        // Same lookup and 404 rule as getWorkflow.
        RequestInfo requestInfo = requestDao.getMoWithoutExById(requestID);
        if (null == requestInfo)
        {
            LOGGER.error("Request {} does not exist.", requestID);
            throw new BadReqException(ExceptionErrorCode.REQUEST_NOT_EXIST, HttpURLConnection.HTTP_NOT_FOUND);
        }
        RequestInfoEx requestInfoEx = null;
        // The draft is read only for requests without error info. For example, a request whose
        // errorInfo is set returns null outputs.
        if (requestInfo.getErrorInfo() == null)
        {
            requestInfoEx = requestDao.getExMoById(requestID);
        }
        return constructRpcResultInfo(null == requestInfoEx ? null : requestInfoEx.getDraftingBody(), requestInfo);
    }
    
    /**
     * Copies id, service id, error info, finished flag and progress from the request, with the
     * given JSON as outputs.
     */
    private RpcResultInfo constructRpcResultInfo(JsonNode output, RequestInfo requestInfo)
    {
        RpcResultInfo resultInfo = new RpcResultInfo();
        resultInfo.setId(requestInfo.getId());
        resultInfo.setServiceID(requestInfo.getServiceID());
        resultInfo.setErrorInfo(requestInfo.getErrorInfo());
        resultInfo.setOutputs(output);
        resultInfo.setIsFinished(requestInfo.getIsFinished());
        resultInfo.setProgress(requestInfo.getProgress());
        
        return resultInfo;
    }
    
    /**
     * Only logs, because execWorkflowForServiceInstance builds the action parameter itself.
     */
    @Override
    public void initActionParameter(ActionParameter actionParameter)
    {
        // 不需要实现，仅仅只是实现接口
        LOGGER.info("WorkFlow initActionParameter in execWorkflowForServiceInstance.");
    }
    
    /**
     * Only logs, because the pre-request hook is invoked directly in
     * execWorkflowForServiceInstance.
     */
    @Override
    public void executePreHook(ActionParameter actionParameter)
    {
        // 不需要实现，仅仅只是实现接口
        LOGGER.info("WorkFlow execute PreHook in execWorkflowForServiceInstance.");
    }
    
    @Override
    public void unCommit(ActionParameter actionParameter)
        throws ServiceException
    {
        // Rollback of persisted data is delegated to the workflow DB committer.
        dbCommitter.unCommit(actionParameter);
        
    }
    
    @Override
    public void commit(ActionParameter actionParameter)
        throws ServiceException
    {
        // Persistence is delegated to the workflow DB committer.
        dbCommitter.commit(actionParameter);
    }
    
    @Override
    public void executePostOperation(ActionParameter actionParameter)
        throws ServiceException
    {
        // Only logs at info level, so workflows have no post operation here.
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("executePostOperation no need deal.");
        }
    }
}
