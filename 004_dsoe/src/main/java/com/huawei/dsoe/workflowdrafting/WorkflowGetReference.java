/*
 * Resolves get_reference by first evaluating any nested functions in its arguments in place. It
 * then asks the workflow context for the node of the given nickname whose primary key matches,
 * scoped to the drafter's target id. A null primary key returns success with no value set, and an
 * unknown nickname raises an error.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.Locale;

/**
 * get_reference function: looks up a node by nickname and primary key.
 */
public class WorkflowGetReference extends FunctionWithNamedParam {
    public static final String NAME = "get_reference";

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("nickname", String.class, true, false),
            new FunctionParamSchema("primary_key", Object.class, true, true)
    };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
            throws ExceptionWithJsonPath, ScriptExecuteException {
        assert (globalContext instanceof DrafterWorkflow);

        //动态计算 primary_key 参数
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        // If any function remains in the arguments after deep execution, the call fails instead of
        // using it as a key.
        if (FuncExecutor.containFunction(mapArgs)) {
            throw new ExceptionWithJsonPath(1, "primary_key can't call get_attribute directly or indirectly.");
        }

        Object primaryKey = mapArgs.get("primary_key");
        // A primary key that evaluates to null returns true before the nickname is checked,
        // leaving value unchanged.
        if (primaryKey == null) {
            return true;
        }

        DrafterWorkflow drafter = (DrafterWorkflow) globalContext;
        String nickname = (String) mapArgs.get("nickname");
        if (!drafter.isValidNickName(nickname)) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "%s is not defined", nickname));
        }

        // The lookup uses the drafter's target id together with the nickname and the evaluated
        // key.
        value = drafter.getWorkflowContext().getNodeByPrimaryKey(drafter.getTargetId(), nickname, primaryKey);

        return true;
    }
}
