/*
 * Turns the raw value of one workflow entry into a WorkflowDefinitionImpl. The constructor builds
 * the sub-parsers once from the builder. parse then reads description, inputs, data_provider,
 * steps and outputs in that order, wrapping each section call in a pushLocator/popLocator pair so
 * that errors reported inside it are located under that section name. parse reports its own
 * problems on the context and returns null instead of throwing, so a null result means no workflow
 * was built.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.StepTemplate;
import com.huawei.dsoe.metamodel.WorkflowDefinition;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WorkflowDefinitionParser extends AbstractModelParser
{
    /**
     * Top-level section names handed to checkInvalidateSections together with the raw map once
     * every section has been parsed.
     */
    static Set<String> validateSections = new HashSet<>();

    static
    {
        validateSections.add("description");
        validateSections.add("inputs");
        validateSections.add("preconditions");
        validateSections.add("data_provider");
        validateSections.add("steps");
        validateSections.add("outputs");
    }

    private final PropertiesDefinitionParser propertiesParser;
    private final JsonPlusFunctionTplParser outputParser;
    private final MapParser<StepTemplate> stepsParser;

    public WorkflowDefinitionParser(ToscaParserBuilder context)
    {
        this.propertiesParser = new PropertiesDefinitionParser(context);
        // One template parser serves both sections: data_provider goes through parseMap and
        // outputs goes through parse.
        this.outputParser = new JsonPlusFunctionTplParser(context.getFunctions(), false);
        this.stepsParser = new MapParser<>(new StepTemplateParser(context));
    }

    @Override
    public WorkflowDefinition parse(ToscaParseContext context, String name, Object raw)
    {
        if (raw == null)
        {
            context.reportError("can't define empty workflow");
            return null;
        }

        if (raw instanceof Map)
        {
            Map<?, ?> rawMap = (Map<?, ?>) raw;
            WorkflowDefinitionImpl model = new WorkflowDefinitionImpl();
            model.setPackageName(context.getPackageName());
            model.setName(name);
            model.setDescription(StringParser.parseNullable(context, rawMap, "description"));
            // Each push must be matched by a pop before the next section starts, otherwise later
            // errors would carry a stale section path.
            context.pushLocator("inputs");
            model.setInputs(this.propertiesParser.parse(context, rawMap.get("inputs")));
            context.popLocator();
            context.pushLocator("data_provider");
            model.setDataProvider(this.outputParser.parseMap(context, rawMap.get("data_provider")));
            context.popLocator();
            context.pushLocator("steps");
            model.setSteps(this.stepsParser.parse(context, rawMap.get("steps")));
            context.popLocator();
            context.pushLocator("outputs");
            model.setOutputs(this.outputParser.parse(context, rawMap.get("outputs")));
            context.popLocator();

            // Runs after all sections so it sees the full raw map; it is not reached for null or
            // non-map input.
            checkInvalidateSections(context, validateSections, rawMap);

            return model;
        } else
        {
            // Any non-map value, such as a string or list, is rejected here and yields null.
            context.reportError("require object");
            return null;
        }
    }

}
