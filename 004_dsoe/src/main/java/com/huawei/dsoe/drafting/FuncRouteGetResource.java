/*
 * Finds the route nodes that match a pattern, starting from the route node of the drafting node
 * being evaluated, and stores what it reads from them as the function value. Arguments arrive as a
 * bare pattern string or as named pattern and path parameters, and getExtendResource then reads
 * each matched node.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Function route_get_resource: returns the resource (or an extended value) of the route nodes matching a pattern.
 */
public class FuncRouteGetResource extends FunctionWithNamedParam {
    public static final String NAME = "route_get_resource";
    static final FunctionParamSchema[] PARAM_SCHEMA = new FunctionParamSchema[] {
        new FunctionParamSchema("pattern", String.class, true, false),
        new FunctionParamSchema("path", String.class, false, false)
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
    public void init(Object args, FuncParser parser) throws ExceptionWithJsonPath {
        // A plain string is taken as the pattern with no path; other argument shapes are parsed by
        // the superclass against PARAM_SCHEMA.
        if (args instanceof String) {
            mapArgs = new HashMap<>();
            mapArgs.put("pattern", args);
        } else {
            super.init(args, parser);
        }
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath {
        // Without a DrafterNode there is no route to search, so success is reported and value is
        // left as it was.
        if (!(globalContext instanceof DrafterNode)) return true;
        String pattern = (String) mapArgs.get("pattern");
        String path = (String) mapArgs.get("path");
        DrafterNode self = (DrafterNode) globalContext;

        PatternRouteSeekResult seekResult = SeekRouteByPattern.seekRouteNode(
            self.getRouteNode(), pattern);
        // Unlike route_is_exist, finding no match is an error here.
        if (seekResult == null) {
            throw new ExceptionWithJsonPath("can't find target route node");
        }
        PatternRouteNodeDrafting rn;
        // Only a singleton result gives a scalar value; any other result gives a list, even when
        // it holds one node.
        if (seekResult.isSingleton()) {
            rn = seekResult.getSingleNode();
            value = getExtendResource(rn, path);
        } else {
            List<Object> tempList = new ArrayList<>(seekResult.size());
            value = tempList;
            for (PatternRouteNodeDrafting temp : seekResult) {
                tempList.add(getExtendResource(temp, path));
            }
        }
        return true;
    }

    Object getExtendResource(PatternRouteNodeDrafting rn, String path)
        throws ExceptionWithJsonPath {
        // No path returns the resource and "START" returns the start value. Any other path reads
        // the extra JSON fields that the node's any-setter kept.
        if (path == null) return rn.getResource();
        if (path.equals("START")) return rn.getStart();
        return FuncExecutor.getIntoDictWithoutFunc(rn.any(), path);
    }
}
