/*
 * Sends one batch action to the fulfillment service and records the outcome on the batch
 * parameter. createTask builds a TaskInfo from the parameter and calls rollback, retry or create
 * on the delegate, depending on the job type. procImplResult then stores the result and HTTP code
 * on the parameter and passes the parameter to ImplResultProcessor. The delegate is looked up from
 * the Spring context on first use.
 */
package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.builder.RequestDataBuilder;
import com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.convertor.ImplResultProcessor;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.spring.SpringContextUtil;
import com.huawei.dsoe.fulfillment.api.delegate.DSOEFulfillmentServiceDelegateV2;
import com.huawei.dsoe.implementation.ServiceImplementation;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.TaskInfo;

/**
 * 履约接口适配器
 */
public final class FulfillmentAdaptor {

    /**
     * Only static methods are exposed, so the class cannot be instantiated.
     */
    private FulfillmentAdaptor() {
    }

    /**
     * 创建任务
     *
     * @param batchParameter 执行参数
     * @throws ServiceException ServiceException
     */
    public static void createTask(BatchWhiteActionParameter batchParameter) throws ServiceException {
        // 构造履约接口请求数据
        TaskInfo taskInfo = new RequestDataBuilder(batchParameter).build();

        // 接口调用
        ImplResult implResult;
        // Only ROLLBACK and RETRY have their own calls; every other job type takes the default
        // branch and calls createTask.
        switch (batchParameter.getJobType()) {
            case ROLLBACK:
                implResult = LazyHolder.API.rollbackTask(taskInfo);
                break;
            case RETRY:
                implResult = LazyHolder.API.retryTask(taskInfo);
                break;
            default:
                implResult = LazyHolder.API.createTask(taskInfo);
        }
        procImplResult(batchParameter, implResult, taskInfo);
    }

    /**
     * The result is set on the parameter before divideImplResult runs, because that call receives
     * only the parameter.
     */
    private static void procImplResult(BatchWhiteActionParameter param, ImplResult implResult, TaskInfo taskInfo) {
        param.setImplResult(implResult);
        // 记录履约接口返回的http code
        param.getBatchRequestInfo().setResultHTTPCode(implResult.getResultHTTPCode());

        ImplResultProcessor.getInstance().divideImplResult(param);

        // 用请求中的草稿拓扑补充返回结果的拓扑实例
        if (implResult.getImplInfo() != null && taskInfo.getCurrImplInfo() != null) {
            ServiceImplementation draftingImpl = taskInfo.getCurrImplInfo().getDraftingImpl();
            implResult.getImplInfo().setDraftingImpl(draftingImpl);
        }
    }

    /**
     * Holder-class idiom: the bean lookup runs when API is first read, and the JVM's class
     * initialization makes that lookup happen once.
     */
    static class LazyHolder {
        private static final DSOEFulfillmentServiceDelegateV2 API
                = SpringContextUtil.getBean(DSOEFulfillmentServiceDelegateV2.class);
    }
}
