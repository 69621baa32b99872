/*
 * Holds the outcome of executing an action's templates in final fields: task status, response
 * code, an optional response data map and an optional error.
 */
package com.huawei.dsoe.fulfillment.handler.action;

import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Map;

/**
 * action的执行结果，包括处理状态、响应码、响应数据和异常
 */
public class ActionResult {
    /**
     * Action执行成功
     */
    public static final ActionResult ACTION_SUCCESS = new ActionResult(TaskStatus.FINISH, 200, null);
    
    /**
     * Action执行的结果
     */
    private final TaskStatus handleResult;
    
    /**
     * Action执行的响应码
     */
    private final int responseCode;
    
    /**
     * Action的执行响应数据
     */
    private final Map<String, Object> responseData;
    
    /**
     * Null on success; ActionHandler sets it to the ServiceException that stopped the steps, or to
     * one found in paras under "exception".
     */
    private final Throwable error;
    
    /**
     * 构造函数
     *
     * @param handleResult 处理结果
     * @param responseCode 底层响应码
     * @param error Action执行异常
     */
    public ActionResult(TaskStatus handleResult, int responseCode, Throwable error) {
        this.handleResult = handleResult;
        this.responseCode = responseCode;
        // The three-argument form always leaves responseData null, as in ACTION_SUCCESS, so
        // callers of getResponseData must handle null.
        this.responseData = null;
        this.error = error;
    }
    
    /**
     * 构造函数
     *
     * @param handleResult 处理结果
     * @param responseCode 底层响应码
     * @param responseData 响应数据
     * @param error Action执行异常
     */
    public ActionResult(TaskStatus handleResult, int responseCode, Map<String, Object> responseData,
        Throwable error) {
        this.handleResult = handleResult;
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.error = error;
    }
    
    public TaskStatus getHandleResult() {
        return handleResult;
    }
    
    public int getResponseCode() {
        return responseCode;
    }
    
    public Map<String, Object> getResponseData() {
        return responseData;
    }
    
    public Throwable getError() {
        return error;
    }
}
