/*
 * Validates integers: accepts a Number without a fractional part, or, when the autoConvert
 * constraint is set, a String that JsonUtil parses into a Number. The number is checked against
 * the numeric constraints and returned, so a converted string comes back as a Number.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/** Integer类型校验器
 *
 */
class IntegerValidator extends AtomicValidator {

    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent) {
        Number number;
        if (null == input) {
            if (node.isRequired()) {
                ctx.reportError("require integer, but null");
            }
            return null;
        }
        if (input instanceof Function) {
            return input;
        }

        if (input instanceof Number) {
            number = (Number) input;
        } else {
            number = tryConvertToInt(node, input);
            if (number == null) {
                ctx.reportError("input or default is not integer");
                return input;
            }
        }
        // Rejects fractional values: 2.5 fails, while 2.0 passes because floor(2.0) equals 2.0.
        if (number.doubleValue() != Math.floor(number.doubleValue())) {
            ctx.reportError("input or default is not integer");
            return input;
        }

        if (null != node.getConstraints()) {
            String check = ConstraintsValidator.validateNumber(node.getConstraints(), number);
            if (!StringUtils.isEmpty(check)) {
                ctx.reportError(check);
            }
        }
        // Returns number rather than input so that an auto-converted string is replaced by its
        // numeric value.
        return number;
    }

    /**
     * Returns null, meaning not convertible, unless autoConvert is enabled and origin is a String.
     * Even then, an IOException from JsonUtil or a parsed result that is not a Number also yields
     * null.
     */
    Number tryConvertToInt(SchemaNode node, Object origin) {
        if (node.getConstraints() == null || !node.getConstraints().isAutoConvert()) {
            return null;
        }
        if (origin instanceof String) {
            try {
                Object obj = JsonUtil.objFromString((String) origin);
                if (!(obj instanceof Number)) {
                    return null;
                }
                return (Number) obj;
            } catch (IOException err) {
                return null;
            }
        }
        return null;
    }

}
