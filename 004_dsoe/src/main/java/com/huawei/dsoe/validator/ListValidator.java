/*
 * Validates lists by passing each element through the parent SchemaValidator against the entry
 * schema, with its index as the error locator, and storing the result when a different object
 * comes back. For object entries with declared key properties it then reports duplicate keys, and
 * finally it checks the list's length constraints.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.SchemaListUtil;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/** List类型校验器
 *
 */
class ListValidator extends AtomicValidator {

    @Override
    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent)
            throws ScriptExecuteException {
        SchemaNode entrySchema = node.getEntrySchema();

        // This is checked before the null test, so a schema without an entry schema reports an
        // error even for null input.
        if (null == entrySchema) {
            ctx.reportError("schema node is wrong, entry schema is not defined");
            return input;
        }
        if (null == input) {
            if (node.isRequired()) {
                ctx.reportError("require list, but null");
            }
            return null;
        }
        if (input instanceof Function) {
            return input;
        }
        if (!(input instanceof List)) {
            ctx.reportError("input or default is not list");
            return input;
        }

        List<Object> array = CastUtil.castList(input);
        for (int idx = 0; idx < array.size(); idx++) {
            ctx.pushLocator(idx);
            Object itemInput = array.get(idx);
            // Validation may return another object, such as a converted integer, so an identity
            // comparison decides whether the slot is overwritten.
            Object itemOutput = parent.validateInput(ctx, entrySchema, itemInput);
            if (itemInput != itemOutput) {
                array.set(idx, itemOutput);
            }
            // Popping the index keeps it out of the error path of later elements and of the
            // list-level checks below.
            ctx.popLocator();
        }

        checkDuplicate(ctx, node, entrySchema, array);

        if (null != node.getConstraints()) {
            String check = ConstraintsValidator.validateList(node.getConstraints(), array);
            if (!StringUtils.isEmpty(check)) {
                ctx.reportError(check);
            }
        }
        return input;
    }

    /**
     * Runs only when key properties are declared and entries have type "object". Each map
     * element's key values are gathered into a list, and a HashSet compares these lists by List
     * equality. Every later element with an already-seen key reports an error at its own index.
     * Empty key lists are ignored, and non-map elements are skipped but still advance idx.
     */
    private void checkDuplicate(FuncExecuteContext ctx, SchemaNode node, SchemaNode entrySchema, List<Object> array) {
        if (CollectionUtils.isEmpty(node.getKey())
                || !"object".equals(entrySchema.getType())) {
            return;
        }
        int idx = 0;
        Set<Object> checker = new HashSet<>();
        for (Object one : array) {
            if (one instanceof Map) {
                ctx.pushLocator(idx);
                List<Object> r = SchemaListUtil.getListItemKey(CastUtil.castMap(one), node);
                if (!SchemaListUtil.isEmpty(r)) {
                    if (checker.contains(r)) {
                        ctx.reportError("in array, a declared key property has duplicate entries");
                    } else {
                        checker.add(r);
                    }
                }
                ctx.popLocator();
            }
            idx++;
        }
    }
}
