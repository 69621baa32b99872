/*
 * Validates maps whose values all share one entry schema. Each value goes through the parent
 * SchemaValidator with its key as the error locator and is written back. The entry count is then
 * checked against the length, minLength and maxLength constraints.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** Map类型校验器
 *
 */
class MapValidator extends AtomicValidator {

    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input,
                        SchemaValidator parent) throws ScriptExecuteException {
        SchemaNode entrySchema = node.getEntrySchema();

        // This is checked before the null test, so a schema lacking an entry schema reports an
        // error even for null input.
        if (null == entrySchema) {
            ctx.reportError("schema node is wrong, entry schema is not defined");
            return input;
        }
        if (null == input) {
            if (node.isRequired()) {
                ctx.reportError("require map, but null");
            }
            return null;
        }
        if (input instanceof Function) {
            return input;
        }
        if (!(input instanceof Map)) {
            ctx.reportError("input or default is not map, but " + input.getClass().getName());
            return input;
        }

        Map<String, Object> mapRet = CastUtil.castMap(input, String.class, Object.class);
        for (Map.Entry<String, Object> entry : mapRet.entrySet()) {
            ctx.pushLocator(entry.getKey());
            Object itemInput = entry.getValue();
            Object itemOutput = parent.validateInput(ctx, entrySchema, itemInput);
            // Written back unconditionally; setValue only replaces a value without adding or
            // removing keys, so the iteration continues normally.
            entry.setValue(itemOutput);
            ctx.popLocator();
        }
        if (null != node.getConstraints()) {
            String check = ConstraintsValidator.validateMap(node.getConstraints(), mapRet);
            if (!StringUtils.isEmpty(check)) {
                ctx.reportError(check);
            }
        }
        return input;
    }
}
