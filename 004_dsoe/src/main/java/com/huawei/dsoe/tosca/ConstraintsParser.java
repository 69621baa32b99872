/*
 * Collects TOSCA constraint entries into a single Constraints object. The raw input is first
 * handed to a list-of-map parser, and the map it returns is then read key by key with the numeric,
 * range, list, string and boolean helpers. Keys outside the allowed set are reported after the
 * fields are read.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.Constraints;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ConstraintsParser extends AbstractModelParser {

	static Set<String> validateSections = new HashSet<String>();
	
	static {
		validateSections.add("equal");
		validateSections.add("greater_than");
		validateSections.add("greater_or_equal");
		validateSections.add("less_than");
		validateSections.add("less_or_equal");
		validateSections.add("in_range");
		validateSections.add("valid_values");
		validateSections.add("length");
		validateSections.add("min_length");
		validateSections.add("max_length");
		validateSections.add("pattern");
		validateSections.add("schema");
		validateSections.add("allow_additional");
		validateSections.add("auto_convert");
	}

	private final ListOfMapParser<Object> consParser;
	
	ConstraintsParser() {
		// Wraps the base AbstractModelParser, whose parse returns its input unchanged.
		consParser = new ListOfMapParser<>(new AbstractModelParser());
	}
	
	@Override
	public Constraints parse(ToscaParseContext context, Object raw) {
		Map<String, Object> constraints = consParser.parseMap(context, raw);
		// A null or empty map yields null rather than an empty Constraints, so callers must handle
		// a missing result.
		if (constraints == null || constraints.isEmpty()) {
			return null;
		}
		Constraints model = new Constraints();
		// equal is stored as an untyped value, since no helper checks it.
		model.setEqual(constraints.get("equal"));
		model.setGreaterThan(NumberParser.parseNumber(context, constraints, "greater_than"));
		model.setGreaterOrEqual(NumberParser.parseNumber(context, constraints, "greater_or_equal"));
		model.setLessThan(NumberParser.parseNumber(context, constraints, "less_than"));
		model.setLessOrEqual(NumberParser.parseNumber(context, constraints, "less_or_equal"));
		model.setInRange(RangeOfIntegerParser.parseNumber(context, constraints, "in_range"));
		model.setValidValues(ListParser.parseList(context, constraints, "valid_values"));
		model.setLength(NumberParser.parseInteger(context, constraints, "length"));
		model.setMinLength(NumberParser.parseInteger(context, constraints, "min_length"));
		model.setMaxLength(NumberParser.parseInteger(context, constraints, "max_length"));
		model.setPattern(StringParser.parseNullable(context, constraints, "pattern"));
		model.setSchema(StringParser.parseNullable(context, constraints, "schema"));
		// Both flags become FALSE when absent or of the wrong type, so the model never holds null
		// for them.
		model.setAllowAdditional(BooleanParser.parseNullable(context, constraints, "allow_additional"));
		model.setAutoConvert(BooleanParser.parseNullable(context, constraints, "auto_convert"));
		checkInvalidateSections(context, validateSections, constraints);
		return model;
	}
}
