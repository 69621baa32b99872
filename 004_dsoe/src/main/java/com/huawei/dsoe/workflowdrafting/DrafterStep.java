/*
 * Holds one drafted step aimed at a target node and serves as the evaluation context for its own
 * filter and inputs expressions. coerceInputs replaces both fields with their evaluated results,
 * and notPassFilter afterwards tells whether the step was filtered out.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.util.ScriptExecuteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrafterStep extends FuncExecuteContext {
    public static final Logger LOGGER = LoggerFactory.getLogger(DrafterStep.class);

    protected final String targetId;

    protected final NodeInstance targetNode;

    protected Object inputs;

    protected Object filter;

    private final String id;

    DrafterStep(String id, String targetId, NodeInstance targetNode) {
        this.id = id;
        this.targetId = targetId;
        this.targetNode = targetNode;
    }

    /**
     * 计算输入、求值过滤.
     * @throws ScriptExecuteException 异常
     */
    void coerceInputs() throws ScriptExecuteException {
        try {
            // A null filter means there is no filter, so the step passes and its inputs are
            // evaluated.
            if (this.filter != null) {
                this.resetLocator("filter");
                Object temp = FuncExecutor.execFromRoot(this, this, this.filter);
                if (temp == null) {
                    this.filter = Boolean.FALSE; // 过滤结果为空视为不通过
                } else {
                    this.filter = temp;
                }
            }

            // Only Boolean.FALSE blocks the step. A filter evaluating to true, "no" or 0 still
            // lets the inputs be evaluated.
            if (!Boolean.FALSE.equals(this.filter)) {
                this.resetLocator("inputs");
                this.inputs = FuncExecutor.execFromRoot(this, this, this.inputs);
            }
        } catch (ExceptionTermExecute err) {
            // On a terminated evaluation the fields keep whatever was assigned before it, so a
            // failure inside the inputs leaves the unevaluated expression in place.
            LOGGER.warn("drafting as step failed", err);
        }
    }

    boolean notPassFilter() {
        return Boolean.FALSE.equals(this.filter);
    }

    String getId() {
        return id;
    }

    String getTargetId() {
        return targetId;
    }

    Object getInputs() {
        return inputs;
    }
}
