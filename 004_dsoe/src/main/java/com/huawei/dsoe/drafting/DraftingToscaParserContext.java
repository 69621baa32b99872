package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionLoader;
import com.huawei.dsoe.tosca.ToscaParserBuilder;

public final class DraftingToscaParserContext extends ToscaParserBuilder {
    private DraftingToscaParserContext() {
    }

    public static ToscaParserBuilder create() {
        ToscaParserBuilder builder = new ToscaParserBuilder();

        // Registered functions are loaded first, and the drafting-specific functions are added on
        // top of them.
        FunctionLoader.loadRegisteredFunctions(builder.getFunctions());

        builder.registerFunction("get_reference", new FuncGetReference());
        builder.registerFunction("iterator_value", new FuncIteratorValue());

        // This function is registered under the name it reports itself instead of a fixed string.
        Function iteratorIdx = new FuncIteratorIndex();
        builder.registerFunction(iteratorIdx.getName(), iteratorIdx);

        builder.registerFunction("route_is_exist", new FuncRouteIsExist());
        builder.registerFunction("route_get_resource", new FuncRouteGetResource());
        builder.registerFunction("route_get_reference", new FuncRouteGetReference());
        builder.registerFunction("route_get_property", new FuncRouteGetProperty());
        builder.registerFunction("route_get_attribute", new FuncRouteGetAttribute());
        builder.registerFunction("get_param", new FuncGetParam());
        builder.registerFunction("input_or_autogen", new FuncInputOrAutogen());
        builder.registerFunction("get_subtree", new FuncGetSubTree());

        builder.registerFunction("rel_get_attribute", new FuncRelGetAttribute());
        return builder;
    }
}
