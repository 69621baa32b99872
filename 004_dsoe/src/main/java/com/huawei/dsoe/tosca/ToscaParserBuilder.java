package com.huawei.dsoe.tosca;

import com.huawei.dsoe.function.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * the builder to be used for creating the various kind of parsers. It allows to register system functions and
 * extensions to be used by the parsers.
 */
public class ToscaParserBuilder {

    /**
     * all of functions, key is name, value is function proto type
     */
    protected final Map<String, Function> functions = new HashMap<>();

    /**
     * register a function, the embedded function can be called from yaml file.
     * @param name
     *            function name
     * @param obj
     *            function object as proto
     */
    public void registerFunction(String name, Function obj) {
        // Registering an existing name replaces the earlier function.
        functions.put(name, obj);
    }

    /**
     * Returns the internal map itself, so changes made through it affect this builder.
     */
    public Map<String, Function> getFunctions() {
        return functions;
    }

}
