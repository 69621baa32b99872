/*
 * Builds a CapabilityTypeImpl from a named map: the inherited entity fields derived_from,
 * description and metadata are read as strings or a string map, properties and attributes are
 * parsed by nested parsers under their own locators, and valid_source_types as a string list.
 * Unlike the capability definition parser, it reads no required type key and no occurrences.
 * Unknown keys are reported last, after the model is fully populated.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.AttributeDefinition;
import com.huawei.dsoe.metamodel.CapabilityType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CapabilityTypeParser extends AbstractModelParser {

	static Set<String> validateSections = new HashSet<String>();
	
	static {
		validateSections.add("description");
		validateSections.add("derived_from");
		validateSections.add("metadata");
		validateSections.add("properties");
		validateSections.add("attributes");
		validateSections.add("valid_source_types");
	}
	
	private final PropertiesDefinitionParser propertiesParser;
	private final MapParser<AttributeDefinition> attributesParser;
	
	CapabilityTypeParser(ToscaParserBuilder context) {
		propertiesParser = new PropertiesDefinitionParser(context);
		attributesParser = new MapParser<>(new AttributeDefinitionParser(context));
	}
	
	@Override
	public CapabilityType parse(ToscaParseContext context, String name, Object raw) {
		if (raw == null) {
			context.reportError("require object, can't be null");
			return null;
		}
		if (raw instanceof Map) {
			Map<?,?> rawMap = (Map<?,?>) raw;
			CapabilityTypeImpl model = new CapabilityTypeImpl();
			model.setName(name);
			model.setDerivedFrom(StringParser.parseNullable(context, rawMap, "derived_from"));
			model.setDescription(StringParser.parseNullable(context, rawMap, "description"));
			model.setMetadata(StringParser.parseMap(context, rawMap, "metadata"));
			context.pushLocator("properties");
			model.setProperties(propertiesParser.parse(context, rawMap.get("properties")));
			context.popLocator();
			context.pushLocator("attributes");
			model.setAttributes(attributesParser.parse(context, rawMap.get("attributes")));
			context.popLocator();
			model.setValidSourceTypes(StringParser.parseList(context, rawMap, "valid_source_types"));
			checkInvalidateSections(context, validateSections, rawMap);
			return model;
		}
		context.reportError("require object");
		return null;
	}
}
