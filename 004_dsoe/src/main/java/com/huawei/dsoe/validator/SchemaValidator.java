/*
 * Validates input data against a tree of schema nodes and returns values that may be converted or
 * replaced, reporting problems to the execution context instead of throwing. validateInput
 * dispatches on each node's type string. Registered primitive, map and list validators are tried
 * first, then the object and json validators. Any other type name is treated as a reference,
 * loaded through the model loader and validated recursively. validatePartly runs the same dispatch
 * over a subset of an object's attributes and writes changed values back into the input map.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.function.FuncExecuteContext;
import com.huawei.dsoe.metamodel.MetaModelLoader;
import com.huawei.dsoe.metamodel.MetaModelParseException;
import com.huawei.dsoe.metamodel.SchemaNode;
import com.huawei.dsoe.util.ScriptExecuteException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaValidator.class);

    /**
     * Shared by every SchemaValidator instance, filled once when the class loads and only read
     * afterwards, keyed by the schema type string.
     */
    private static Map<String, AtomicValidator> validatorMap;

    private static ObjectValidator objValidator = new ObjectValidator();

    private static AnyDataValidator anyValidator = new AnyDataValidator();

    /**
     * May be null, in which case every type reference fails to resolve and is reported as
     * undefined.
     */
    private final MetaModelLoader modelLoader;

    static {
        validatorMap = new HashMap<>();

        validatorMap.put("empty", new EmptyValidator());
        validatorMap.put("string", new StringValidator());
        validatorMap.put("integer", new IntegerValidator());
        validatorMap.put("float", new FloatValidator());
        validatorMap.put("boolean", new BooleanValidator());
        validatorMap.put("timestamp", new TimestampValidator());
        validatorMap.put("map", new MapValidator());
        validatorMap.put("list", new ListValidator());
    }

    /**
     * 构造.
     *
     * @param modelLoader 模型加载器，schema中存在类型引用时，根据schemaNode中的packageName加载类型
     */
    public SchemaValidator(MetaModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    /**
     * 校验一个对象的一部分属性.
     * @param ctx 上下文
     * @param partSchema 部分schema
     * @param input 输入对象
     * @throws ScriptExecuteException 异常
     */
    public void validatePartly(FuncExecuteContext ctx, Map<String, SchemaNode> partSchema,
                               Map<String, Object> input) throws ScriptExecuteException {
        // childDefaultValue runs on the whole input map before any attribute is validated, so the
        // per-attribute checks below see whatever it placed into the map.
        objValidator.childDefaultValue(ctx, partSchema, input);
        for (Map.Entry<String, SchemaNode> entry : partSchema.entrySet()) {
            String attrName = entry.getKey();
            SchemaNode attrSchema = entry.getValue();

            // The attribute name is pushed so that errors reported while validating it are located
            // under that attribute, and it is popped once the attribute is done.
            ctx.pushLocator(attrName);
            Object attrInput = input.get(attrName);
            Object attrOutput = validateInput(ctx, attrSchema, attrInput);
            // This is a reference comparison: the map is written only when a validator returned a
            // different object, for example the string "42" made from an auto-converted number 42.
            if (attrOutput != attrInput) {
                input.put(attrName, attrOutput);
            }
            ctx.popLocator();
        }
    }

    /**
     * 递归校验输入.
     *
     * @param ctx 上下文
     * @param node schema节点
     * @param input 输入
     * @return 输出数据，可能是新生成的数据，也可能是对输入数据的修改
     * @throws ScriptExecuteException 抛出异常表示内部出错
     */
    public Object validateInput(FuncExecuteContext ctx, SchemaNode node, Object input) throws ScriptExecuteException {
        if (null == node) {
            ctx.reportError("schema node is wrong");
            return input;
        }

        // Dispatch order matters. A type such as "integer" is found in the map and handled there,
        // and "object" and "json" get their own validators. A name such as "Port" falls through to
        // validateTypeRef, which loads it from the node's package.
        String type = node.getType();
        AtomicValidator processor = validatorMap.get(type);
        if (processor != null) {
            return processor.validate(ctx, node, input, this);
        } else if ("object".equals(type)) {
            return objValidator.validateNode(ctx, node, input, this);
        } else if ("json".equals(type)) {
            return anyValidator.validateNode(ctx, node, input);
        } else {
            return this.validateTypeRef(ctx, node, input);
        }
    }

    /**
     * 针对type引用的校验.
     * @param ctx 上下文
     * @param node schema节点
     * @param input 输入
     * @return 校验后的数据
     * @throws ScriptExecuteException 执行异常
     */
    private Object validateTypeRef(FuncExecuteContext ctx, SchemaNode node, Object input)
            throws ScriptExecuteException {
        // The required check runs on the value that recursiveRule returns, before the referenced
        // type is resolved. If resolution fails, that value is returned without further
        // validation, because the error has already been reported.
        Object ret = ComplexDefaultValue.recursiveRule(input, node);
        if (ret == null && node.isRequired()) {
            ctx.reportError("require map, but null");
        }
        SchemaNode realNode = findRealType(ctx, node);
        if (realNode == null) {
            return ret;
        } else {
            return this.validateInput(ctx, realNode, ret);
        }
    }

    /**
     * 根据类型引用，找到真实的可以匹配输入的类型.
     * @param ctx 上下文
     * @param typeRef 类型引用
     * @return schema节点
     */
    private SchemaNode findRealType(FuncExecuteContext ctx, SchemaNode typeRef) {
        // A parse failure reports its own message and returns early, so only an absent loader or a
        // loader that returns null produces the "not defined" error.
        SchemaNode realNode = null;
        if (null != modelLoader) {
            try {
                realNode = modelLoader.loadDataType(typeRef.getPackageName(), typeRef.getType());
            } catch (MetaModelParseException e) {
                String msg = String.format("package %s has errors, can't import type %s",
                        typeRef.getPackageName(), typeRef.getType());
                LOGGER.error(msg, e);
                ctx.reportError(msg);
                return null;
            }
        }
        if (realNode == null) {
            ctx.reportError(String.format(Locale.ENGLISH, "type %s is used, but not defined", typeRef.getType()));
        }
        return realNode;
    }
}
