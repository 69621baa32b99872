/*
 * Wraps a map of property definitions into one object-type SchemaNode whose properties are each
 * parsed by SchemaNodeParser, and tags it with the context's package.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.Map;

class PropertiesDefinitionParser extends AbstractModelParser {

    private final MapParser<SchemaNode> schemaParser;

    PropertiesDefinitionParser(ToscaParserBuilder context) {
        this.schemaParser = new MapParser<>(new SchemaNodeParser(context.getFunctions()));
    }

    @Override
    public SchemaNode parse(ToscaParseContext context, Object raw) {
        // An absent section yields null without an error, while any non-map value is reported.
        if (raw == null) {
            return null;
        } else if (raw instanceof Map) {
            SchemaNode schemaNode = new SchemaNode();
            schemaNode.setType("object");
            schemaNode.setProperties(this.schemaParser.parse(context, raw));
            schemaNode.setPackageName(context.getPackageName());
            return schemaNode;
        } else {
            context.reportError("require object");
            return null;
        }
    }


}
