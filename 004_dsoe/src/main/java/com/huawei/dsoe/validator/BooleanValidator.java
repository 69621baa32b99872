/*
 * Checks that a value is a Boolean. A null is an error only when the node is required, and a
 * Function passes through unchanged. Any other non-Boolean is reported, and a Boolean is checked
 * against the equal and valid-value constraints.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;

import org.apache.commons.lang.StringUtils;

/** Bool类型校验器
 *
 */
class BooleanValidator extends AtomicValidator {

    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent) {
        if (null == input) {
            if (node.isRequired()) {
                ctx.reportError("require boolean, but null");
            }
            return null;
        }
        if (input instanceof Function) {
            return input;
        }

        if (!(input instanceof Boolean)) {
            ctx.reportError("input or default is not boolean");
            return input;
        }

        Boolean bool = (Boolean) input;
        if (null != node.getConstraints()) {
            String check = ConstraintsValidator.validateBoolean(node.getConstraints(), bool);
            // Constraint messages are concatenated with ";", and an empty string means every
            // constraint held.
            if (!StringUtils.isEmpty(check)) {
                ctx.reportError(check);
            }
        }
        return input;
    }

}
