/*
 * Checks a schema value expected to be a string. Null passes unless required, and function values
 * pass through untouched. Strings are checked against the node's constraints, and other values are
 * converted when the constraints allow auto-conversion or reported otherwise.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

class StringValidator extends AtomicValidator {
    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent) {
        if (null == input) {
            if (node.isRequired()) {
                ctx.reportError("require string, but null");
            }
            return null;
        } else if (input instanceof Function) {
            return input;
        } else if (input instanceof String) {
            String inputString = (String) input;
            if (null != node.getConstraints()) {
                String check = ConstraintsValidator.validateString(node.getConstraints(), inputString);
                // A constraint violation is reported, but the string is still returned, so
                // validation continues and can collect further errors.
                if (!StringUtils.isEmpty(check)) {
                    ctx.reportError(check);
                }
            }
            return inputString;
        } else {
            if (node.getConstraints() != null && node.getConstraints().isAutoConvert()) {
                // Converted values skip the constraint check: 42 becomes "42", true becomes
                // "true", and any other object, such as a map, is serialized to JSON.
                if ((input instanceof Number) || (input instanceof Boolean)) {
                    return input.toString();
                } else {
                    return JsonUtil.toJson(input);
                }
            }
            ctx.reportError(String.format(Locale.ENGLISH,
                    "input or default is not string, but %s", input.getClass().getName()));
            return input;
        }
    }
}
