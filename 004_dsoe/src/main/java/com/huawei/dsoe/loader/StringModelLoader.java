/*
 * Parses TOSCA node types given as YAML strings and registers each parsed type in the inherited
 * CsarModelLoader, which is built with null arguments. addNodeType reports problems through a map
 * of errors.
 */
package com.huawei.dsoe.loader;

import com.huawei.dsoe.metamodel.NodeType;
import com.huawei.dsoe.tosca.CsarModelLoader;
import com.huawei.dsoe.tosca.NodeTypeParser;
import com.huawei.dsoe.tosca.ToscaParseContext;
import com.huawei.dsoe.tosca.ToscaParserBuilder;
import com.huawei.netmatrix.unicbb.util.json.YamlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The model loader of TOSCA definitions given as strings.
 */
public class StringModelLoader extends CsarModelLoader {

    private final NodeTypeParser nodeTypeParser;

    /**
     * Construct a ModelLoader object with the given TOSCA parser builder.
     */
    public StringModelLoader(ToscaParserBuilder toscaParserBuilder) {
        super(null, null);
        // Without a builder no parser exists, so addNodeType still checks the YAML but then
        // returns null.
        if (toscaParserBuilder != null) {
            nodeTypeParser = new NodeTypeParser(toscaParserBuilder);
        } else {
            nodeTypeParser = null;
        }
    }

    /**
     * parse a single type.
     */
    public Map<String, String> addNodeType(String typename, String content) {
        Object objContent;
        try {
            objContent = YamlUtil.objFromString(content);
        } catch (IOException err) {
            Map<String, String> errors = new HashMap<>();
            // Bad YAML yields a map with the single key "yaml_format_error" instead of
            // parse-context errors.
            errors.put("yaml_format_error", err.toString());
            return errors;
        }

        // Callers must tell this null apart from an empty error map.
        if (nodeTypeParser == null) {
            return null;
        }

        ToscaParseContext errorCollector = new ToscaParseContext();

        NodeType nodeType = nodeTypeParser.parse(errorCollector, typename, objContent);
        // Only a non-null parse result is registered, but the collected errors are returned in
        // either case.
        if (nodeType != null) {
            super.addNodeType(typename, nodeType);
        }

        return errorCollector.getErrors();
    }
}
