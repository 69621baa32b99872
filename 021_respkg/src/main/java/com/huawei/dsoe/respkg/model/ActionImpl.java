/*
 * Holds the step templates of one action's phases and runs them against a shared
 * ActionExecuteContext. The normal and rollback phases run their templates in list order and stop
 * at the first failure. Each successful step's result is stored as parameter "result" plus the
 * step number for later steps to read. The check phase runs a single template, while pendcheck and
 * pendscript are only stored here.
 */
package com.huawei.dsoe.respkg.model;

import java.util.List;

/**
 * 此类为action实现类，成员变量为各阶段的执行步骤（包括：创建、检查、回滚，检查子资源状态）
 */
public class ActionImpl {
    private List<ActionTemplate> normal;

    private ActionTemplate check;

    private List<ActionTemplate> rollback;

    private List<ActionTemplate> pendcheck;

    private AbstractExpression pendscript;

    public void executeNormal(ActionExecuteContext context) {
        executeSteps(context, normal);
    }

    public void executeRollback(ActionExecuteContext context) {
        executeSteps(context, rollback);
    }

    public void executeCheck(ActionExecuteContext context) {
        // The result is cleared even when no check template exists, so callers read null instead
        // of a stale result from an earlier phase.
        context.setRspResult(null);
        if (check != null) {
            check.execute(context);
        }
    }

    /**
     * A null or empty list runs nothing and leaves the context as it was.
     */
    private static void executeSteps(ActionExecuteContext context, List<ActionTemplate> steps) {
        if (steps == null || steps.isEmpty()) {
            return;
        }
        for (ActionTemplate eachStep : steps) {
            // Clearing the body and result before each step keeps the previous step's values from
            // leaking. For example, a step skipped by its condition records a null result.
            context.addParameters(ActionExecuteContext.RESPONSE_BODY, null);
            context.setRspResult(null);
            eachStep.execute(context);
            // On failure the loop returns before recording, so the failing step gets no "result"
            // parameter and later steps do not run.
            if (context.isFailed()) {
                return;
            }
            // For example, step 2 stores its result as "result2". Two steps with the same number
            // overwrite each other's entry.
            context.addParameters("result" + eachStep.getStep(), context.getRspResult());
        }
    }

    public List<ActionTemplate> getNormal() {
        return normal;
    }

    public ActionTemplate getCheck() {
        return check;
    }

    public List<ActionTemplate> getRollback() {
        return rollback;
    }

    public List<ActionTemplate> getPendcheck() {
        return pendcheck;
    }

    public AbstractExpression getPendscript() {
        return pendscript;
    }

    public void setNormal(List<ActionTemplate> normal) {
        this.normal = normal;
    }

    public void setCheck(ActionTemplate check) {
        this.check = check;
    }

    public void setRollback(List<ActionTemplate> rollback) {
        this.rollback = rollback;
    }

    public void setPendcheck(List<ActionTemplate> pendcheck) {
        this.pendcheck = pendcheck;
    }

    public void setPendscript(AbstractExpression pendscript) {
        this.pendscript = pendscript;
    }
}
