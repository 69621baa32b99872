/*
 * Implements get_input with one string path. The path is compiled, and lookup moves to the drafter
 * that owns the inputs through getParentIfChild. The data provider is read when its keys include
 * the first path element; otherwise the inputs are read. If the data provider has a key "vlan", a
 * path starting with vlan reads the data provider even when the inputs also contain vlan.
 */
package com.huawei.dsoe.workflowdrafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.Map;

/**
 *
 * get_input implementation, reading from the data provider or from the inputs
 *
 */
public class WorkflowGetInput extends FunctionWithOneParam {
    public static final String NAME = "get_input";
    /**
     * A single String parameter named "path".
     */
    static final FunctionParamSchema GET_INPUT_PARAM = new FunctionParamSchema("path", String.class, true, false);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FunctionParamSchema getParamSchema() {
        return GET_INPUT_PARAM;
    }

    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext)
        throws ExceptionWithJsonPath, ScriptExecuteException {
        String path = (String) oneArg;
        List<Object> paths = new SimplePathCompiler().compile(path);
        // The assert runs only with assertions enabled; without them, a context of another type
        // fails at the cast.
        assert (globalContext instanceof DrafterWorkflow);
        DrafterWorkflow drafter = (DrafterWorkflow) globalContext;
        drafter = drafter.getParentIfChild();
        // The locator pushed below marks lookup errors as coming from data_provider or from
        // inputs.
        JsonPathErrorCollector collector = new JsonPathErrorCollector();
        Map<String, Object> dataProvider = drafter.getDataProvider();
        if (dataProvider != null && dataProvider.containsKey(paths.get(0))) {
            collector.pushLocator("data_provider");
            value = FuncExecutor.seekFromRoot(drafter, collector, dataProvider, paths);
        } else {
            collector.pushLocator("inputs");
            value = FuncExecutor.seekFromRoot(drafter, collector, drafter.getInputs(), paths);
        }
        return true;
    }
}
