/*
 * Accepts any Number as a float, so integers pass as well. A null is reported only for a required
 * node, a Function passes through, and a Number is checked against the numeric constraints.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;

import org.apache.commons.lang.StringUtils;

/** Float类型校验器
 *
 */
class FloatValidator extends AtomicValidator {

    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent) {
        if (null == input) {
            if (node.isRequired()) {
                ctx.reportError("require float, but null");
            }
            return null;
        }
        if (input instanceof Function) {
            return input;
        }

        // A numeric string such as "1.5" is rejected here, because this validator, unlike
        // IntegerValidator, has no auto-conversion.
        if (!(input instanceof Number)) {
            ctx.reportError("input or default is not float");
            return input;
        }

        Number number = (Number) input;
        if (null != node.getConstraints()) {
            String check = ConstraintsValidator.validateNumber(node.getConstraints(), number);
            if (!StringUtils.isEmpty(check)) {
                ctx.reportError(check);
            }
        }
        return input;
    }
}
