/*
 * Implements get_nodes_of_type. For each string argument, it asks the shared context for the ids
 * of nodes of that type under the target node and joins the lists in argument order. Arguments
 * that are not strings are skipped, and repeating a type repeats its ids in the result.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionWithListParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;

/**
 * get_nodes_of_type implementation, collecting the node ids of the given types under the target node
 *
 */
public class WorkflowGetNodesOfType extends FunctionWithListParam {
    public static final String NAME = "get_nodes_of_type";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Class<?> getItemType() {
        return String.class;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath {
        assert (globalContext instanceof DrafterWorkflow);
        DrafterWorkflow drafterWorkflow = (DrafterWorkflow) globalContext;
        DrafterWorkflowCtx impl = drafterWorkflow.getWorkflowContext();
        List<String> targetNodeIds = new ArrayList<>();
        for (Object item : listArgs) {
            // Non-string items are ignored rather than reported.
            if (item instanceof String) {
                targetNodeIds.addAll(impl.getNodesOfType(drafterWorkflow.getTargetId(), (String) item));
            }
        }
        value = targetNodeIds;
        return true;
    }
}
