/*
 * Parses a raw map into a SchemaNode that describes a property's type, flags, default value,
 * constraints and nested structure. parse validates the input, fills the scalar fields, resolves
 * the default and parses constraints, then branches on the type. Object schemas parse their
 * properties through a MapParser that calls back into this parser, while list and map schemas
 * recurse on entry_schema. The optional function set decides whether defaults stay raw or go
 * through a FuncParser. Each nested section is parsed between pushLocator and popLocator.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * parser of schema node
 */
public class SchemaNodeParser extends AbstractModelParser {
    static Set<String> validateSections = new HashSet<>();
    static {
        validateSections.add("type");
        validateSections.add("description");
        validateSections.add("required");
        validateSections.add("default");
        validateSections.add("constraints");
        validateSections.add("entry_schema");
        validateSections.add("key");
        validateSections.add("properties");
        validateSections.add("fulfill_ignore");
        validateSections.add("volatile");
        validateSections.add("synchronize_policy");
    }
    /**
     * Wraps this parser, so each property value of an object schema is parsed recursively as a
     * full schema node.
     */
    private final MapParser<SchemaNode> objSchemaParser = new MapParser<>(this);
    private final ConstraintsParser constraintsParser = new ConstraintsParser();
    /**
     * Functions allowed in default values; when this is null, defaults are stored exactly as
     * written.
     */
    private final Map<String, Function> funcSet;

    public SchemaNodeParser(Map<String, Function> functionsForDefaultValue) {
        this.funcSet = functionsForDefaultValue;
    }

    @Override
    public SchemaNode parse(ToscaParseContext context, Object raw) {
        if (!validateRaw(context, raw)) {
            return null;
        }
        Map<?, ?> rawMap = (Map<?, ?>)raw;
        SchemaNode model = buildSchemaNode(context, rawMap);
        Object rawDefault = rawMap.get("default");
        // An absent default leaves the model's default untouched; with a function set, the
        // FuncParser gets the context's model and file loaders and deep-parses the value under the
        // default locator.
        if (null != rawDefault) {
            if (null == funcSet) {
                model.setDefaultValue(rawDefault);
            } else {
                context.pushLocator("default");
                FuncParser funcParser = new FuncParser(funcSet, context);
                funcParser.setModelLoader(context.getModelLoader());
                funcParser.setFileLoader(context.getFileLoader());
                model.setDefaultValue(funcParser.deepParse(rawDefault));
                context.popLocator();
            }
        }
        context.pushLocator("constraints");
        model.setConstraints(constraintsParser.parse(context, rawMap.get("constraints")));
        context.popLocator();

        // A missing type, or any properties section, forces type object, so {type: string,
        // properties: {...}} becomes an object schema; with no properties the result is an empty
        // map rather than null.
        if (model.getType() == null || rawMap.containsKey("properties")) {
            model.setType("object");
            Object props = rawMap.get("properties");
            if (props == null) {
                model.setProperties(new HashMap<>());
            } else {
                context.pushLocator("properties");
                model.setProperties(objSchemaParser.parse(context, props));
                context.popLocator();
            }
        } else if ("list".equals(model.getType())  || "map".equals(model.getType()) ) {
                // list and map types need entry_schema, which this same method parses, and they
                // read key as a string list; other types skip both.
                Object entrySchema = rawMap.get("entry_schema");
                if (entrySchema == null) {
                    context.reportError("must define entry schema for list or map");
                } else {
                    context.pushLocator("entry_schema");
                    model.setEntrySchema(this.parse(context, entrySchema));
                    context.popLocator();
                }

                model.setKey(StringParser.parseList(context, rawMap, "key"));
        }

        checkInvalidateSections(context, validateSections, rawMap);
        return model;
    }

    private SchemaNode buildSchemaNode(ToscaParseContext context, Map<?, ?> rawMap) {
        SchemaNode model = new SchemaNode();
        model.setPackageName(context.getPackageName());
        model.setType(StringParser.parseNullable(context, rawMap, "type"));
        model.setDescription(StringParser.parseNullable(context, rawMap, "description"));
        model.setRequired(BooleanParser.parseNullable(context, rawMap, "required"));
        model.setFulfillIgnore(BooleanParser.parseNullable(context, rawMap, "fulfill_ignore"));
        model.setVolatile(BooleanParser.parseNullable(context, rawMap, "volatile"));
        model.setSyncPolicy(StringParser.parseNullable(context, rawMap, "synchronize_policy"));
        return model;
    }

    /**
     * Null and non-map input report different messages; parse then returns null without building a
     * model.
     */
    private boolean validateRaw(ToscaParseContext context, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return false;
        } else if (!(raw instanceof Map)) {
            context.reportError("require object");
            return false;
        } else {
            return true;
        }
    }
}
