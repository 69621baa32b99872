/*
 * route_get_reference turns the routed group from routeGetInstance(pattern, nickname, self) into
 * node ids. A singleton gives a single id String, or null when its node need not be created. A
 * larger group gives a List of ids, which may be empty, with every such node left out. Callers
 * therefore get either a String or a List, depending on the group's shape.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;

public class FuncRouteGetReference extends FunctionWithNamedParam {
    public static final String NAME = "route_get_reference";

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("pattern", String.class, true, false),
            new FunctionParamSchema("nickname", String.class, true, false)
    };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }
    /** route_get_reference() 只能在DrafterNode中使用 */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }

        String nickname = (String) mapArgs.get("nickname");
        String pattern = (String) mapArgs.get("pattern");
        DrafterNode self = (DrafterNode) globalContext;
        DrafterNodeChildren childrenMgr = self.getParentIfChild().getChildren();

        DrafterNodeGroup dng = childrenMgr.routeGetInstance(pattern, nickname, self);

        if(dng.isSingleton()) {
            // A singleton marked notNeedCreate yields null rather than an id, matching the
            // filtering done in the group branch.
            value = dng.getSingleNode().notNeedCreate() ? null : dng.getSingleNode().getNodeId();
        } else {
            List<String> idList = new ArrayList<>();
            // value is assigned before the loop fills it, so a group in which every node is
            // skipped yields an empty list.
            this.value = idList;
            for(DrafterNode target: dng) {
                if(!target.notNeedCreate()) {
                    idList.add(target.getNodeId());
                }
            }
        }

        return true;
    }
}
