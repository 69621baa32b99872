/*
 * Follows the same flow as get_reference but for many keys. Arguments are deep-executed in place,
 * leftover functions are rejected, and a null key list returns with no lookup. The evaluated value
 * must be a List and the nickname must be valid for the drafter. The context then returns the
 * nodes for those keys under the drafter's target id.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Locale;

/**
 * get_references function: looks up nodes by nickname and a list of primary keys.
 */
public class WorkflowGetReferences extends FunctionWithNamedParam {
    public static final String NAME = "get_references";

    /**
     * primary_key is declared as a List here but is checked again after deep execution below,
     * because the evaluated value is the one used.
     */
    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("nickname", String.class, true, false),
            new FunctionParamSchema("primary_key", List.class, true, true)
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
        if (FuncExecutor.containFunction(mapArgs)) {
            throw new ExceptionWithJsonPath(1, "primary_key can't call get_attribute directly or indirectly.");
        }

        // A null list returns true with value unset, and the nickname is not checked in that case.
        Object pkList = mapArgs.get("primary_key");
        if (pkList == null) {
            return true;
        }

        // For example, a primary_key that evaluates to the single string "a" is rejected here
        // rather than treated as a one-item list.
        if (!(pkList instanceof List)) {
            throw new ExceptionWithJsonPath(1, "primary_key must be list.");
        }

        DrafterWorkflow drafter = (DrafterWorkflow) globalContext;
        String nickname = (String) mapArgs.get("nickname");
        if (!drafter.isValidNickName(nickname)) {
            throw new ExceptionWithJsonPath(String.format(Locale.ENGLISH, "%s is not defined", nickname));
        }

        // The raw cast passes the evaluated list through unchanged, and its element types are not
        // checked here.
        value = drafter.getWorkflowContext().getNodesByPrimaryKey(drafter.getTargetId(), nickname, (List) pkList);

        return true;
    }
}
