/*
 * rel_get_attribute spans both passes on the same instance. The first pass only records the id of
 * the DrafterNode it sits in and returns false. The second pass, with a SecondPassFuncContext,
 * asks the context for the target nodes linked to that id through port_name. With flag "ST" and
 * exactly one target, value becomes a FuncGetAttributeOfNode built from that id and path, a
 * function object rather than the attribute itself. If no first pass ran in a DrafterNode,
 * selfNodeId is still null when the lookup happens.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;

public class FuncRelGetAttribute extends FunctionWithNamedParam {
    public static final String NAME = "rel_get_attribute";

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("flag", String.class, true, false),
            new FunctionParamSchema("port_name", String.class, true, false),
            new FunctionParamSchema("path", String.class, true, false)
    };
    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Flag value that selects the single-target case; no other flag sets a value.
     */
    private static final String SINGLE_TARGET = "ST";
    private String selfNodeId;

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath, ScriptExecuteException {
        if(!globalContext.isSecondPass()) {
            if(globalContext instanceof DrafterNode) {
                this.selfNodeId = ((DrafterNode)globalContext).getNodeId();
            }

            return false;
        }

        if(!(globalContext instanceof SecondPassFuncContext)) {
            return true;
        }

        SecondPassFuncContext secondContext = (SecondPassFuncContext) globalContext;
        String reqName = (String) mapArgs.get("port_name");
        List<String> targetIdList = secondContext.findTargetNodes(this.selfNodeId, reqName);
        // No linked targets is not an error: the result is true with value unset.
        if(targetIdList == null || targetIdList.isEmpty()) {
            return true;
        }

        Object flag = mapArgs.get("flag");
        if(FuncRelGetAttribute.SINGLE_TARGET.equals(flag)) {
            implSingleTarget(targetIdList);
        }

        return true;
    }

    private void implSingleTarget(List<String> targetIdList) throws ExceptionWithJsonPath {
        // Zero targets never get here, because an empty list returns earlier. Two or more targets
        // throw.
        if(targetIdList.size() == 1) {
            this.value = new FuncGetAttributeOfNode(targetIdList.get(0), (String) this.mapArgs.get("path"));
        } else {
            throw new ExceptionWithJsonPath("there are more than one target nodes.");
        }
    }
}
