/*
 * get_reference resolves a nickname, plus an optional primary_key, to node ids among the children
 * of the current node's parent, as returned by getParentIfChild. The arguments are executed in
 * depth first, and any function still left in them is rejected. A primary_key of "ALL" yields a
 * list of the ids of every instance. No primary_key uses getInstance(nickname, self), and any
 * other key uses getInstanceByKey. init also accepts a bare string as shorthand for the nickname.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuncGetReference extends FunctionWithNamedParam {
    public static final String NAME = "get_reference";

    @Override
    public String getName() {
        return NAME;
    }

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("nickname", String.class, true, false),
            new FunctionParamSchema("primary_key", Object.class, false, true)
    };
    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(FuncGetReference.class);

    /** function的特殊支持，可以直接把字符串当作get_reference的参数 */
    @Override
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        // A bare string such as "vpc" becomes {nickname: "vpc"}. With primary_key absent, this
        // takes the single-instance lookup through getInstance.
        if(args instanceof String) {
            mapArgs = new HashMap<>();
            mapArgs.put("nickname", args);
        } else {
            super.init(args, parser);
        }
    }

    /** get_reference() 执行时只能来自于 DrafterNode */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath, ScriptExecuteException {
        // Read before deepExecute, so only a literal "ALL" counts: a primary_key given as a
        // function is not a String at this point and never equals "ALL".
        boolean isTargetList = "ALL".equals(mapArgs.get("primary_key"));
        LOGGER.debug("implCoerceValue::isTargetList:{}", isTargetList);
        FuncExecutor.deepExecute(globalContext, localContext, mapArgs);
        // Any function left after execution means an argument could not be reduced to plain data;
        // it fails with code 1.
        if (FuncExecutor.containFunction(mapArgs)) {
            throw new ExceptionWithJsonPath(1, "primary_key can't call get_attribute directly or indirectly");
        }

        // Outside a DrafterNode, the arguments are still executed and checked, but no value is
        // set.
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }
        String nickname = (String) mapArgs.get("nickname");
        Object primaryKey = mapArgs.get("primary_key");
        DrafterNode self = (DrafterNode) globalContext;
        DrafterNodeChildren childrenMgr = self.getParentIfChild().getChildren();

        if(isTargetList) {
            List<String> idList = new ArrayList<>();
            // value is assigned before the loop fills it, so a nickname with no instances yields
            // an empty list, not null.
            this.value = idList;
            List<DrafterNode> targets = childrenMgr.getAllInstance(nickname);
            for(DrafterNode target: targets) {
                idList.add(target.getNodeId());
            }
        } else {
            DrafterNode target;
            if(primaryKey == null) {
                target = childrenMgr.getInstance(nickname, self);
            } else {
                target = childrenMgr.getInstanceByKey(nickname, primaryKey);
            }

            // No matching sibling yields a null id instead of an error.
            this.value = target == null ? null : target.getNodeId();
        }

        return true;
    }
}
