package com.huawei.dsoe.drafting.api.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.drafting.api.model.DraftingRequest;
import com.huawei.dsoe.drafting.api.model.SyncDraftingRequest;
import com.huawei.dsoe.drafting.api.model.WorkflowDraftingRequest;
import com.huawei.dsoe.innermodel.api.ImplResult;

/**
 * Only draftingExecuteImmediate declares the checked ServiceException. Implementations of the
 * other two methods therefore cannot throw it to callers. Every method hands its outcome back
 * wrapped in ImplResult.
 */
public interface DraftingResourceDelegateV2 {

    /**
     * Drafting交互接口，用于触发Drafting执行
     *
     * @param httpContext http context
     * @param host         host
     * @param request      调用Drafting引擎的请求对象
     * @return ImplResult 统一格式返回结果
     */
    ImplResult draftingExecute(HttpContext httpContext,String host, DraftingRequest request);


    /**
     * Drafting交互接口，用于工单模板 和 团队资源服务使用
     * 该接口支持同步调用，
     * 指定方法入参格式的流程文件，
     * 在不改变请求格式的情况下，反馈标准化格式的信息
     * @param httpContext http context
     * @param host         host
     * @param workflowName 流程名称
     * @param message      消息
     * @param request      调用Drafting引擎的请求对象
     * @return ImplResult 统一格式返回结果
     */
    ImplResult workflowDraftingExecute(HttpContext httpContext, String host,String workflowName,
        String message, WorkflowDraftingRequest request);

    /**
     * Drafting交互接口，用来帮助订单执行器获取数据使用
     * 该接口支持同步调用，
     * @param httpContext http context
     * @param host         host
     * @param  serviceImpl 服务实例
     * @return ImplResult 统一格式返回结果
     * @throws ServiceException serviceException
     */
    ImplResult draftingExecuteImmediate(HttpContext httpContext,String host, SyncDraftingRequest serviceImpl) throws ServiceException;

}
