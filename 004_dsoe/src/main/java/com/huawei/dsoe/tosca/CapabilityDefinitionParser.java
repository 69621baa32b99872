/*
 * Converts a named capability definition map into a CapabilityDefinitionImpl. Type is read as a
 * required string and description as optional; properties go through a properties-definition
 * parser, attributes through a map of attribute-definition parsers, and occurrences through an
 * integer-range parser whose bounds are copied onto the model. Keys outside the allowed set are
 * reported only after every field is read, so a map with stray keys still yields a model alongside
 * the errors.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.AttributeDefinition;
import com.huawei.dsoe.metamodel.CapabilityDefinition;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CapabilityDefinitionParser extends AbstractModelParser {

	static Set<String> validateSections = new HashSet<String>();
	
	static {
		validateSections.add("type"); // Required
		validateSections.add("description");
		validateSections.add("properties");
		validateSections.add("attributes");
		validateSections.add("valid_source_types");
		validateSections.add("occurrences");
	}
	
	private final PropertiesDefinitionParser propertiesParser;
	private final MapParser<AttributeDefinition> attributesParser;
	private final RangeOfIntegerParser rangeParser;
	
	/**
	 * All three sub-parsers are built once here and reused across every parse call.
	 */
	CapabilityDefinitionParser(ToscaParserBuilder context) {
		propertiesParser = new PropertiesDefinitionParser(context);
		attributesParser = new MapParser<>(new AttributeDefinitionParser(context));
		rangeParser = new RangeOfIntegerParser();
	}

	@Override
	public CapabilityDefinition parse(ToscaParseContext context, String name, Object raw) {
		if (raw == null) {
			context.reportError("require object, can't be null");
			return null;
		}
		if (raw instanceof Map) {
			Map<?,?> rawMap = (Map<?,?>) raw;
			CapabilityDefinitionImpl model = new CapabilityDefinitionImpl();
			model.setName(name);
			model.setType(StringParser.parseRequired(context, rawMap, "type"));
			model.setDescription(StringParser.parseNullable(context, rawMap, "description"));
			context.pushLocator("properties");
			model.setProperties(propertiesParser.parse(context, rawMap.get("properties")));
			context.popLocator();
			context.pushLocator("attributes");
			model.setAttributes(attributesParser.parse(context, rawMap.get("attributes")));
			context.popLocator();
			context.pushLocator("occurrences");
			RangeOfIntegerImpl range = rangeParser.parse(context, rawMap.get("occurrences"));
			context.popLocator();
			// When no range comes back, the model keeps its defaults, so a definition without
			// occurrences gets min 1 and max Integer.MAX_VALUE.
			if (range != null) {
				model.setMinOccurrence(range.getMinThreshold());
				model.setMaxOccurrence(range.getMaxThreshold());
			}
			model.setValidSourceTypes(StringParser.parseList(context, rawMap, "valid_source_types"));
			checkInvalidateSections(context, validateSections, rawMap);
			return model;
		}
		context.reportError("require object");
		return null;
	}
}
