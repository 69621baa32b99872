/*
 * route_get_attribute routes from the calling node through routeGetInstance(pattern, nickname,
 * self) on its parent's children. For the nodes it reaches, it yields FuncGetAttributeOfNode
 * objects for path, not attribute values. Those objects hold the node itself and can resolve later
 * in a second pass. A singleton group gives one such object, or null when its node need not be
 * created. A larger group gives a list that leaves out such nodes.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;

public class FuncRouteGetAttribute extends FunctionWithNamedParam {
    public static final String NAME = "route_get_attribute";

    static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("pattern", String.class, true, false),
            new FunctionParamSchema("nickname", String.class, true, false),
            new FunctionParamSchema("path", String.class, true, false)
    };

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /** route_get_attribute() 只能在DrafterNode中使用 */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }

        String path = (String) mapArgs.get("path");
        String pattern = (String) mapArgs.get("pattern");
        String nickname = (String) mapArgs.get("nickname");
        DrafterNode self = (DrafterNode) globalContext;
        DrafterNodeChildren childrenMgr = self.getParentIfChild().getChildren();

        DrafterNodeGroup dng = childrenMgr.routeGetInstance(pattern, nickname, self);

        if(dng.isSingleton()) {
            // 单数
            if(dng.getSingleNode().notNeedCreate()) {
                value = null;
            } else {
                // The node object is passed, not only its id, because FuncGetAttributeOfNode
                // resolves only when it holds a node.
                value = new FuncGetAttributeOfNode(dng.getSingleNode(), path);
            }
        } else {
            // 复数
            ArrayList<FuncGetAttributeOfNode> temp = new ArrayList<>();// 可能为空
            this.value = temp;
            // The list keeps the group's iteration order. Nodes marked notNeedCreate are dropped,
            // not kept as nulls, so indexes may not match the group.
            for(DrafterNode target: dng) {
                if(!target.notNeedCreate()) {
                    temp.add(new FuncGetAttributeOfNode(target, path));
                }
            }
        }

        return true;
    }
}
