/*
 * Holds one shared table of template functions and uses it to parse function expressions in node
 * properties and attributes in place. The static block fills the table at class load. process
 * builds one FuncParser per call and sends each node to parseNodeInstanceToscaFunc: both draft
 * nodes of a TaskNode, or a NodeInstance directly. That method replaces each node's properties and
 * attributes with the deepParse output. The errors collected across the whole batch are returned.
 */
package com.huawei.dsoe.fulfillment.tosca.parser;

import com.huawei.dsoe.fulfillment.common.template.DraftTemplateLoader;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.tosca.function.FulfillFuncGetSubTree;
import com.huawei.dsoe.fulfillment.tosca.function.FulfillFuncParseGetAttributeValue;
import com.huawei.dsoe.fulfillment.tosca.function.FulfillFuncParseGetPropertyValue;
import com.huawei.dsoe.fulfillment.workflow.FulfillFuncGetOutput;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionLoader;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.util.JsonPathErrorCollector;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FulfillFuncParser
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FulfillFuncParser.class);

    /**
     * Shared by every process call. getFunctionsForValueResolve hands out this same mutable map,
     * so any change a caller makes affects later parsing.
     */
    private static final Map<String, Function> FUNCTIONS_FOR_VALUE_RESOLVE = new HashMap<>();

    static
    {
        // Registered functions are loaded first, so the four puts below replace any registered
        // function with the same name.
        FunctionLoader.loadRegisteredFunctions(FUNCTIONS_FOR_VALUE_RESOLVE);

        FUNCTIONS_FOR_VALUE_RESOLVE.put("get_attribute", new FulfillFuncParseGetAttributeValue());
        FUNCTIONS_FOR_VALUE_RESOLVE.put("get_output", new FulfillFuncGetOutput());
        FUNCTIONS_FOR_VALUE_RESOLVE.put("get_property", new FulfillFuncParseGetPropertyValue());
        FUNCTIONS_FOR_VALUE_RESOLVE.put("get_subtree", new FulfillFuncGetSubTree());
    }

    private FulfillFuncParser()
    {
    }

    public static Map<String, Function> getFunctionsForValueResolve()
    {
        return FUNCTIONS_FOR_VALUE_RESOLVE;
    }

    public static <T> Map<String, String> process(Collection<T> nodes)
    {
        if (CollectionUtils.isEmpty(nodes))
        {
            // Null or empty input returns an immutable empty map without building a parser.
            return Collections.emptyMap();
        }

        // One collector spans all nodes, so the returned map gathers errors from the whole batch.
        JsonPathErrorCollector errorCollector = new JsonPathErrorCollector();
        FuncParser funcParser = new FuncParser(FUNCTIONS_FOR_VALUE_RESOLVE, errorCollector);

        for (T node : nodes)
        {
            if (node instanceof TaskNode)
            {
                ToscaNode toscaNode = ((TaskNode) node).getToscaNode();
                if (null != toscaNode)
                {
                    // Both the previous and the current draft node are parsed; a null draft is
                    // skipped inside parseNodeInstanceToscaFunc.
                    parseNodeInstanceToscaFunc(funcParser, toscaNode.getPreDraftNode());
                    parseNodeInstanceToscaFunc(funcParser, toscaNode.getCurrDraftNode());
                }
            }
            else if (node instanceof NodeInstance)
            {
                parseNodeInstanceToscaFunc(funcParser, (NodeInstance) node);
            }
            else
            {
                // Nodes of any other type are only logged and skipped; they add nothing to the
                // returned errors.
                LOGGER.warn("FulfillFuncParser error, node:{} type is unknown.", node);
            }
        }
        return errorCollector.getErrors();

    }

    private static void parseNodeInstanceToscaFunc(FuncParser funcParser, NodeInstance instance)
    {
        if (instance == null || funcParser == null)
        {
            return;
        }

        // The loaders are set again for each instance because the file loader depends on that
        // instance's package name.
        funcParser.setModelLoader(DraftTemplateLoader.getModelLoader());
        funcParser.setFileLoader(DraftTemplateLoader.getFileLoader(instance.getPackageName()));

        Object properties = instance.getProperties();
        if (null != properties)
        {
            Object jsonWithFunc = funcParser.deepParse(properties);
            // The parsed result replaces the original, so the node itself is changed and holds
            // only the parsed form afterwards.
            instance.setProperties(jsonWithFunc);
        }

        Object attributes = instance.getAttributes();
        if (null != attributes)
        {
            Object jsonWithFunc = funcParser.deepParse(attributes);
            instance.setAttributes(jsonWithFunc);
        }
    }
}
