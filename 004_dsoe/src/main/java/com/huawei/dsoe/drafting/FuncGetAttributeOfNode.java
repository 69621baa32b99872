/*
 * Resolves a reference to one attribute of another drafting node, and only during the second pass,
 * when the context is a SecondPassFuncContext and the node object itself is held. Before reading,
 * it runs the target's attribute functions, once per context, using that context's set of passed
 * nodes. It then looks the path up as a key in the attribute map. An instance built from an id
 * alone has no node and so never resolves here. toJson emits [targetId, path] in both cases.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionWithNoParam;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FuncGetAttributeOfNode extends FunctionWithNoParam {
    /**
     * Kept apart from the node so that toJson can still emit an id when only the id was given.
     */
    private final String targetId;
    private final DrafterNodeData targetNode;
    private final String path;

    public FuncGetAttributeOfNode(DrafterNode targetNode,  String path) {
        this.targetId = targetNode.getNodeId();
        this.targetNode = targetNode;
        this.path = path;
    }

    /**
     * Id-only form, as built by FuncRelGetAttribute; targetNode stays null.
     */
    public FuncGetAttributeOfNode(String targetId, String path) {
        this.targetId = targetId;
        this.targetNode = null;
        this.path = path;
    }

    @Override
    public String getName() {
        return "get_attribute";
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ScriptExecuteException {
        if (this.targetNode == null || !globalContext.isSecondPass()  || !(globalContext instanceof SecondPassFuncContext)) {
            return false;
        }

        SecondPassFuncContext context = (SecondPassFuncContext) globalContext;
        Object attr =  this.targetNode.getAttributes();
        if (!(attr instanceof Map)) {
            return false;
        }
        // The target's attribute functions run at most once per context. The node is recorded as
        // passed before execFromRoot runs, so a reference back to it does not run them again.
        if (!context.isNodePassed(targetNode.getNodeId())) {
            context.addPassedNode(targetNode.getNodeId());
            targetNode.resetLocator("attributes");
            FuncExecutor.execFromRoot(context,  targetNode, targetNode.getAttributes());
        }

        Map<?, ?> mapAttr = (Map<?, ?>) attr;
        // The path is a single literal map key, not a compiled path: "a.b" looks up the key "a.b",
        // not "b" inside "a". A key that is present but mapped to null gives true with a null
        // value.
        if (mapAttr.containsKey(this.path)) {
            this.value = mapAttr.get(this.path);
            return true;
        }

        return false;
    }

    @Override
    public Object toJson() {
        List<Object> args = new ArrayList<>();
        args.add(this.targetId);
        args.add(this.path);
        return args;
    }
}
