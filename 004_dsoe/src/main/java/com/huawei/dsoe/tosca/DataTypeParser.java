/*
 * Parses one data type definition from a raw YAML value into a SchemaNode and reports an error
 * unless its type is an internal type.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.Map;

public class DataTypeParser extends AbstractModelParser {
    private final SchemaNodeParser schemaParser;

    /**
     * constructor of DataTypeParser.
     * 
     * @param context contains TOSCA functions pool
     */
    public DataTypeParser(ToscaParserBuilder context) {
        // Built once per parser instance with the function pool of the builder.
        schemaParser = new SchemaNodeParser(context.getFunctions());
    }

    @Override
    public SchemaNode parse(ToscaParseContext context, String name, Object raw) {
        if (raw == null) {
            context.reportError("parameter is required, can't be null");
            return null;
        }

        if (raw instanceof Map) {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            SchemaNode sn = schemaParser.parse(context, rawMap);
            // data type must be based on an internal type
            if (sn != null) {
                // The type error is only reported; the node is still returned so that parsing can
                // go on and collect further errors.
                if (!SchemaNode.isInternalType(sn.getType())) {
                    context.reportError("type", "should be internal data type");
                }
            }
            return sn;
        } else {
            // Strings, lists and other non-map values are rejected with a null result.
            context.reportError("require object");
            return null;
        }
    }
}
