/*
 * Checks a schema value expected to be a numeric timestamp. Null passes unless required, and
 * function values pass through. Numbers are checked against numeric constraints, and anything
 * else, including a date string, is reported and returned unchanged.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;

import org.apache.commons.lang.StringUtils;

class TimestampValidator extends AtomicValidator {
    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent) {
        if (null == input) {
            if (node.isRequired()) {
                ctx.reportError("require timestamp, but null");
            }
            return null;
        } else if (input instanceof Function) {
            return input;
        } else if (input instanceof Number) {
            Number number = (Number) input;
            if (null != node.getConstraints()) {
                // Any Number subtype is accepted, so 1.5 passes as well as a long, limited only by
                // the constraints.
                String check = ConstraintsValidator.validateNumber(node.getConstraints(), number);
                if (!StringUtils.isEmpty(check)) {
                    ctx.reportError(check);
                }
            }
            return input;
        } else {
            ctx.reportError("input or default is not timestamp");
            return input;
        }
    }
}
