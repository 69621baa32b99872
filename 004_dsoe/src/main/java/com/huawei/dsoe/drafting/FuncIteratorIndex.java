/*
 * iterator_index returns the calling DrafterNode's iterator index through getIteratorIndex.
 */
package com.huawei.dsoe.drafting;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FunctionWithNoParam;

public class FuncIteratorIndex extends FunctionWithNoParam {
    @Override
    public String getName() {
        return "iterator_index";
    }

    /** iterator_index 只能在DrafterNode中使用 */
    @Override
    public boolean implCoerceValue(FuncExecuteContext globalContext, Object localContext) {
        // Any other context reports true without setting value.
        if (!(globalContext instanceof DrafterNode)) {
            return true;
        }

        DrafterNode self = (DrafterNode) globalContext;
        this.value = self.getIteratorIndex();
        return true;
    }
}
