/*
 * route_get_property reads a property path from the input properties of the nodes that
 * routeGetInstance(pattern, nickname, self) returns on the parent's children. A singleton group
 * gives one value. A larger group gives a list in iteration order that omits nodes which need not
 * be created. Its private getExtendProperty is narrower than FuncInputOrAutogen's: it reads only
 * properties, never data_provider, has no primary_key case, and gives null for a node that need
 * not be created.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.List;

public class FuncRouteGetProperty extends FunctionWithNamedParam {
    public static final String NAME = "route_get_property";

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

    // route_get_property() 只能在DrafterNode中使用
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath, ScriptExecuteException {
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }

        String pattern = (String) mapArgs.get("pattern");
        String nickname = (String) mapArgs.get("nickname");
        String path = (String) mapArgs.get("path");
        DrafterNode self = (DrafterNode) globalContext;
        DrafterNodeChildren childrenMgr = self.getParentIfChild().getChildren();

        DrafterNodeGroup dng = childrenMgr.routeGetInstance(pattern, nickname, self);

        if(dng.isSingleton()) {
            // A singleton that need not be created still yields null here, through the
            // notNeedCreate check in the helper.
            this.value = getExtendProperty(dng.getSingleNode(), path);
        } else {
            // dng.size() is only a capacity hint; skipped nodes make the list shorter than the
            // group.
            List<Object> tempValue = new ArrayList<>(dng.size());
            this.value = tempValue;
            for(DrafterNode target: dng) {
                if(!target.notNeedCreate()) {
                    tempValue.add(getExtendProperty(target, path));
                }
            }
        }

        return true;
    }

    /**
     * Null or empty paths and nodes marked notNeedCreate give null before any lookup.
     */
    private Object getExtendProperty(DrafterNode target, String path) throws ExceptionWithJsonPath, ScriptExecuteException {
        if (path == null || path.isEmpty() || target.notNeedCreate()) {
            return null;
        }

        // "ALL" gives an empty path list, so the seek takes no steps into the input properties.
        // Any other path is compiled into its steps.
        List<Object> paths = "ALL".equals(path) ? new ArrayList<>() : new SimplePathCompiler().compile(path);
        JsonPathErrorCollector collector = new JsonPathErrorCollector();
        collector.pushLocator("properties");
        return FuncExecutor.seekFromRoot(target, collector, target.getInputProperties(), paths);
    }


}
