/*
 * Extends the expression context with state for one action run, which ActionImpl and
 * ActionTemplate clear and fill between steps. The global space is shared two ways: as a field and
 * as the expression parameter named "global". The other fields are plain slots for headers, built
 * response nodes, the latest step result and an HTTP status.
 */
package com.huawei.dsoe.respkg.model;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.constraints.NotNull;

/**
 * 執行上下文，用於存儲執行過程中的環境信息
 */
public class ActionExecuteContext extends ExprExecuteContext {
    /**
     * Parameter key under which the current step's response body is visible to expressions.
     * ActionImpl sets it to null before each step.
     */
    public static final String RESPONSE_BODY = "responseBody";

    private ConcurrentHashMap<String, Object> globalSpace;

    private Map<String, String> headerOfMgrReq;

    private Collection<RspNodeInstance> rspNodeInstances;

    private Object rspResult;

    private int httpStatus;

    public ActionExecuteContext(@NotNull Map<String, Object> parameters) {
        super(parameters);
    }

    /**
     * The same map instance is both stored in the field and exposed to placeholders as "global".
     * Entries that handleRspGlobal puts into it later are therefore readable by expressions in
     * following steps.
     */
    public void setGlobalSpace(ConcurrentHashMap<String, Object> globalSpace) {
        addParameters("global", globalSpace);
        this.globalSpace = globalSpace;
    }

    public ConcurrentHashMap<String, Object> getGlobalSpace() {
        return globalSpace;
    }

    public Map<String, String> getHeaderOfMgrReq() {
        return headerOfMgrReq;
    }

    public Collection<RspNodeInstance> getRspNodeInstances() {
        return rspNodeInstances;
    }

    public Object getRspResult() {
        return rspResult;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHeaderOfMgrReq(Map<String, String> headerOfMgrReq) {
        this.headerOfMgrReq = headerOfMgrReq;
    }

    public void setRspNodeInstances(Collection<RspNodeInstance> rspNodeInstances) {
        this.rspNodeInstances = rspNodeInstances;
    }

    public void setRspResult(Object rspResult) {
        this.rspResult = rspResult;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
