/*
 * input_or_autogen picks a value in three steps. First it reads the "input" path from the parent
 * node's data_provider or properties. Failing that, it takes the value previously stored at the
 * place where the call sits, found through the locator passed as localContext. Last, it falls back
 * to the autogen argument, where a get_uuid call becomes a fresh random UUID. The static
 * getExtendProperty is the lookup used for the first step.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithNamedParam;
import com.huawei.dsoe.functions.FuncGetUuid;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.util.SimplePathCompiler;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

import java.util.List;
import java.util.UUID;

public class FuncInputOrAutogen extends FunctionWithNamedParam {
    public static final String NAME = "input_or_autogen";

    @Override
    public String getName() {
        return NAME;
    }

    private static final FunctionParamSchema[] PARAM_SCHEMA = {
            new FunctionParamSchema("input", String.class, false, false),
            new FunctionParamSchema("autogen", Object.class, true, true)
    };

    @Override
    protected FunctionParamSchema[] getParamSchema() {
        return PARAM_SCHEMA;
    }

    /**
     * Null or empty paths give null. "primary_key" returns the node's primary key when it is set,
     * and otherwise falls through to a normal lookup of that name. "ALL" returns the whole input
     * properties: the compiled path is cleared, so the seek has no steps. For other paths, the
     * first compiled element decides the source: data_provider if it holds that key, properties
     * otherwise.
     */
    static Object getExtendProperty(DrafterNode target, String path) throws ExceptionWithJsonPath, ScriptExecuteException {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if ("primary_key".equals(path) && target.getPrimaryKey() != null) {
            return target.getPrimaryKey();
        }
        JsonPathErrorCollector collector = new JsonPathErrorCollector();
        List<Object> paths = new SimplePathCompiler().compile(path);
        Object targetData;
        if ("ALL".equals(path)) {
            collector.pushLocator("properties");
            targetData = target.getInputProperties();
            paths.clear();
        } else if (target.getDataProvider() != null && target.getDataProvider().containsKey(paths.get(0))) {
            collector.pushLocator("data_provider");
            targetData = target.getDataProvider();
        } else {
            collector.pushLocator("properties");
            targetData = target.getInputProperties();
        }

        return FuncExecutor.seekFromRoot(target, collector, targetData, paths);
    }

    /** input_or_autogen() 只能在DrafterNode中执行 */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath, ScriptExecuteException {
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }
        DrafterNode self = (DrafterNode) globalContext;
        // The input is read from the parent, not from the node that holds the call.
        DrafterNode parent = self.getParentIfChild();

        String inputPath = (String) mapArgs.get("input");
        this.value = getExtendProperty(parent, inputPath);
        if (this.value != null) {
            return true;
        }

        // 尝试从原来的 parameters + properties 里面获取
        JsonPathErrorCollector  detectWhere = (JsonPathErrorCollector) localContext;
        Object oldData;
        if (detectWhere.startWith("data_provider")){
            // Old data here comes from the node's stored vars. addStoredVar then receives the
            // locator entry at index 1, so the new node's stored vars pick up this data_provider
            // field.
            oldData = self.getStoredVar();
            // 生成的nodeData 的 storedVar 与原来不是同一个；将新的 data_provider 字段同步；
            self.addStoredVar(detectWhere.getLocator(1).toString());
        } else if(detectWhere.startWith("properties")) {
            oldData = globalContext.getOldProperty();
        } else {
            // Any section other than data_provider or properties is an error.
            throw new ExceptionWithJsonPath("can not use input_or_autogen here");
        }

        if (oldData != null) {
            this.value = FuncExecutor.getIntoDictWithoutFunc(oldData, detectWhere, 1);
            if (this.value != null) {
                return true;
            }
        }

        // 处理 params 层次的 clean
        Object autogen = mapArgs.get("autogen");
        if(autogen instanceof FuncGetUuid) {
            // 当 autogen 是 get_uuid() 的时候， 使用静态调用来处理，不要 retryExecute，不要 deepExecute
            this.value = UUID.randomUUID().toString();
            return true;
        }

        autogen = FuncExecutor.deepExecute(globalContext, localContext, autogen);
        // Fails with the locator "autogen" when a function survives execution, for example one
        // that still waits on another node.
        if (FuncExecutor.containFunction(autogen)) {
            throw new ExceptionWithJsonPath("autogen", "can't call get_attribute directly or indirectly");
        }
        this.value = autogen;

        return true;
    }
}
