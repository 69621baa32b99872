/*
 * Validates the empty data type by reporting any non-null input or default, and returns the value
 * unchanged either way.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.metamodel.SchemaNode;

/**  空类型校验器
 *
 */
class EmptyValidator extends AtomicValidator {

    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent) {
        if (input != null) {
            ctx.reportError("data type is empty, input must be null");
        }
        return input;
    }

}
