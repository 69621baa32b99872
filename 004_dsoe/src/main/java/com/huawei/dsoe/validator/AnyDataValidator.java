/*
 * Validates a node of unrestricted type by merging the schema default into the input, reporting a
 * required value that is still null, and passing any constraints to
 * ConstraintsValidator.validateAnyData.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.metamodel.SchemaNode;

import org.apache.commons.lang.StringUtils;

/** 任意数据类型校验器
 *
 */
class AnyDataValidator {

    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input) {
        // For null input this is the copied default alone, so ret is null only when both the input
        // and the default are null.
        Object ret = ComplexDefaultValue.recursiveRule(input, node);

        if (null == ret) {
            if (node.isRequired()) {
                ctx.reportError("require json, but null");
            }
            return null;
        }
        if (null != node.getConstraints()) {
            String check = ConstraintsValidator.validateAnyData(node.getConstraints(), ret);
            if (!StringUtils.isEmpty(check)) {
                ctx.reportError(check);
            }
        }
        return ret;
    }
}
