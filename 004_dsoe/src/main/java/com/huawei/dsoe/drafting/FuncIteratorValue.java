/*
 * iterator_value returns the calling DrafterNode's current iterator value: the whole value when no
 * path is given, or the part that the path selects through FuncExecutor.getIntoDictWithoutFunc.
 * Outside a DrafterNode it reports true and sets nothing.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutor;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionParamSchema;
import com.huawei.dsoe.function.FunctionWithOneParam;
import com.huawei.netmatrix.unicbb.util.json.ExceptionWithJsonPath;

public class FuncIteratorValue extends FunctionWithOneParam {
    public static final String NAME = "iterator_value";

    private static final FunctionParamSchema ITERATOR_VALUE_PARAM = new FunctionParamSchema("path", String.class, false, false);

    @Override
    protected FunctionParamSchema getParamSchema() {
        return ITERATOR_VALUE_PARAM;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** iterator_value 只能在DrafterNode中使用 */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) throws ExceptionWithJsonPath {
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }

        DrafterNode self = (DrafterNode) globalContext;
        // A call with no argument leaves oneArg null, which selects the whole iterator value.
        if(this.oneArg == null) {
            this.value = self.getIteratorValue();
            // The result is false rather than true when the value read is itself a Function
            // object, so a value that is still a function is not reported as done.
            return !(this.value instanceof Function);
        } else {
            this.value = FuncExecutor.getIntoDictWithoutFunc(self.getIteratorValue(), (String)this.oneArg);
            return !(this.value instanceof Function);
        }

    }

}
