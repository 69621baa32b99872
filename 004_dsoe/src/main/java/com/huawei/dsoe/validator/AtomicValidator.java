/*
 * Base class for the type validators. validate takes the input, or a copied schema default when
 * the input is null, and resolves a Function value through the context. It then hands the result
 * to the subclass's validateNode, along with the parent SchemaValidator used for recursion.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncCopy;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.ScriptExecuteException;

abstract class AtomicValidator {

    Object validate(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent) throws ScriptExecuteException {
        Object ret;
        if (input != null) {
            ret = input;
        } else {
            ret = FuncCopy.deepCopy(node.getDefaultValue());

        }
        if (ret instanceof Function) {
            try {
                Function func = (Function) ret;
                func.coerceValue(ctx, ctx);
                // If the function still has no value after coercion, the unresolved Function is
                // returned without validation; subclasses also pass Function inputs through
                // unchanged.
                if (!func.hasValue()) {
                    return ret;
                }
                ret = func.getValue();
            } catch (ExceptionTermExecute err) {
                ctx.reportError(err.getMessage());
                return ret;
            }
        }
        return validateNode(ctx, node, ret, parent);
    }

    abstract Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent)
            throws ScriptExecuteException;
}
