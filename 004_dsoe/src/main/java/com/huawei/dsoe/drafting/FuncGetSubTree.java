/*
 * get_subtree never produces a value of its own, and every path through implCoerceValue returns
 * false. In the first pass it resolves nickname and optional primary_key to a node among the
 * parent's children, as get_reference does, and it records both the current node's id and the
 * target's id in fields. The second pass returns at once, so those fields keep their first-pass
 * values. toJson then emits [targetId, thisId] for later handling.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;

public class FuncGetSubTree extends FunctionWithNamedParam {
    public static final String NAME = "get_subtree";

    @Override
    public String getName() {
        return NAME;
    }

    private static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("nickname", String.class, true, false),
            new FunctionParamSchema("primary_key", Object.class, false, true)
    };

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /**
     * Both ids are null until a first pass has run on this instance. targetId also stays null when
     * no sibling matches.
     */
    private String thisId;
    private String targetId;

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath, ScriptExecuteException {
        // 这个函数值不应该被传播到 globalContext 里面，而是在这里单独处理之后，通过实现 json 来被转成 command
        if(globalContext.isSecondPass()) {
            return false;
        }

        // The assert is checked only when assertions are enabled. Without them, a context other
        // than DrafterNode fails at the cast below with a ClassCastException.
        assert globalContext instanceof DrafterNode;
        // 处理 params 层次的 clean
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        if (FuncExecutor.containFunction(mapArgs)) {
            throw new ExceptionWithJsonPath(1, "primary_key can't call get_attribute directly or indirectly");
        }

        String nickname = (String) mapArgs.get("nickname");
        Object primaryKey = mapArgs.get("primary_key");
        DrafterNode self = (DrafterNode) globalContext;

        DrafterNodeChildren childrenMgr = self.getParentIfChild().getChildren();
        DrafterNode target;
        if(primaryKey == null) {
            target = childrenMgr.getInstance(nickname, self);
        } else {
            target = childrenMgr.getInstanceByKey(nickname, primaryKey);
        }

        this.thisId = self.getNodeId();
        this.targetId = target == null ? null : target.getNodeId();

        return false;
    }

    @Override
    public Object toJson() {
        // The order is fixed as target first, then the calling node.
        List<Object> listArgs = new ArrayList<>(2);
        listArgs.add(this.targetId);
        listArgs.add(this.thisId);
        return listArgs;
    }
}
