/*
 * Validates objects described by named properties. The object's own default is merged in first,
 * then property defaults fill absent or null attributes and are evaluated. Next, each property is
 * validated recursively through the parent SchemaValidator. Finally, undeclared attributes are
 * reported unless allowAdditional is set, and size constraints are applied to the attribute count.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncCopy;
import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.function.FuncExecutorBase;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/** Object类型校验器
 *
 */
class ObjectValidator {

    Object validateNode(FuncExecuteContext ctx, SchemaNode node, Object input, SchemaValidator parent)
            throws ScriptExecuteException {
        Map<String, SchemaNode> properties = node.getProperties();

        // This is checked first, so a schema without properties reports this error whatever the
        // input is.
        if (null == properties) {
            ctx.reportError("schema node is wrong, properties is not defined");
            return input;
        }

        // selfDefaultValue evaluates the default with FuncExecutorBase.execFromRoot, so ret may
        // come from a function-valued default.
        Object ret = selfDefaultValue(ctx, node, input);

        if (ret == null) {
            if (node.isRequired()) {
                ctx.reportError("require object, but null");
            }
            return null;
        }
        if (ret instanceof Function) {
            return ret;
        }

        if (ret instanceof Map) {
            Map<String, Object> inputNode = CastUtil.castMap(ret, String.class, Object.class);
            childDefaultValue(ctx, node.getProperties(), inputNode);
            checkAndSetDefault(ctx, node, inputNode, parent);
            // Returns the cast map, which now carries the filled defaults and any property values
            // replaced during validation.
            return inputNode;
        }
        ctx.reportError("input or default is not object, but " + ret.getClass().getName());
        return ret;
    }

    /**
     * Null input gives the evaluated default copy, or null when there is no default. For map
     * input, a map-valued default is merged with applyDefaultValue, so input {a:1} with default
     * {a:2, b:3} becomes {a:1, b:3}, and a non-map default is ignored. Any other input, including
     * a Function, is returned as is.
     */
    private Object selfDefaultValue(FuncExecuteContext ctx, SchemaNode node, Object input)
            throws ScriptExecuteException {
        if (input == null) {
            if (node.getDefaultValue() == null) {
                return null;
            }
            Object def = FuncCopy.deepCopy(node.getDefaultValue());
            return FuncExecutorBase.execFromRoot(ctx, ctx, def);
        }

        if (input instanceof Map) {
            if (node.getDefaultValue() == null) {
                return input;
            }
            Object def = FuncCopy.deepCopy(node.getDefaultValue());
            def = FuncExecutorBase.execFromRoot(ctx, ctx, def);
            if (def instanceof Map) {
                ComplexDefaultValue.applyDefaultValue(input, def);
                return input;
            }
            return input;
        }
        if (input instanceof Function) {
            return input;
        }
        return input;
    }

    /**
     * Collects copies of the property defaults for attributes that have no value, adds them to
     * input, then evaluates the collected map with execFromRoot; the map is only created when at
     * least one default applies.
     */
    void childDefaultValue(FuncExecuteContext ctx, Map<String, SchemaNode> properties, Map<String, Object> input)
            throws ScriptExecuteException {
        if (properties == null) {
            return;
        }
        Map<String, Object> allChildDef = null;

        for (Map.Entry<String, SchemaNode> entry : properties.entrySet()) {
            String attrName = entry.getKey();
            // A present non-null value wins, so only missing or null attributes receive the
            // property default.
            if (input.get(attrName) != null) {
                continue;
            }
            SchemaNode attrSchema = entry.getValue();
            if (attrSchema != null && attrSchema.getDefaultValue() != null) {
                if (allChildDef == null) {
                    allChildDef = new HashMap<>();
                }
                Object childDef = FuncCopy.deepCopy(attrSchema.getDefaultValue());
                allChildDef.put(attrName, childDef);
            }
        }
        if (allChildDef == null) {
            return;
        }
        input.putAll(allChildDef);
        FuncExecutorBase.execFromRoot(ctx, ctx, allChildDef);
    }

    void checkAndSetDefault(FuncExecuteContext ctx, SchemaNode node, Map<String, Object> inputNode,
                            SchemaValidator parent) throws ScriptExecuteException {
        // Every declared property is validated even when absent, so a required but missing
        // attribute is reported with its name as the locator.
        for (Map.Entry<String, SchemaNode> entry : node.getProperties().entrySet()) {
            String attrName = entry.getKey();
            SchemaNode attrSchema = entry.getValue();
            ctx.pushLocator(attrName);
            if (attrSchema == null) {
                ctx.reportError("missing schema");
            } else {
                Object attrInput = inputNode.get(attrName);
                Object attrOutput = parent.validateInput(ctx, attrSchema, attrInput);
                if (attrOutput != attrInput) {
                    inputNode.put(attrName, attrOutput);
                }
            }
            ctx.popLocator();
        }
        // Undeclared attributes are rejected when there are no constraints or allowAdditional is
        // false, but entries with a null value are tolerated.
        if (null == node.getConstraints() || !node.getConstraints().isAllowAdditional()) {
            for (Map.Entry<String, Object> entry : inputNode.entrySet()) {
                if (entry.getValue() != null
                        && !node.getProperties().containsKey(entry.getKey())) {
                    ctx.reportError(entry.getKey(), "this property is not defined in schema");
                }
            }
        }
        // validateMap counts every entry, including undeclared or null-valued ones, against the
        // length limits.
        if (null != node.getConstraints()) {
            String check = ConstraintsValidator.validateMap(node.getConstraints(), inputNode);
            if (!StringUtils.isEmpty(check)) {
                ctx.reportError(check);
            }
        }
    }

}
