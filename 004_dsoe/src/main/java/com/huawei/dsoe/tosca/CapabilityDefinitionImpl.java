/*
 * Mutable result object for a capability definition, filled by its parser through setters and read
 * through the CapabilityDefinition getters plus two occurrence accessors that are not interface
 * overrides. Properties are held as a schema node and attributes as a map of AttributeDefinition
 * by name.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.AttributeDefinition;
import com.huawei.dsoe.metamodel.CapabilityDefinition;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.List;
import java.util.Map;

public class CapabilityDefinitionImpl implements CapabilityDefinition {

	private String name;
	private String type;
	private String description;
	private SchemaNode properties;
	private Map<String, AttributeDefinition> attributes;
	private List<String> validSourceTypes;
	/**
	 * Occurrence bounds start at 1 and Integer.MAX_VALUE and keep these values unless the parser
	 * copies a range in; an absent occurrences entry leaves min 1 and max 2147483647.
	 */
	private int minOccurrence = 1;
	private int maxOccurrence = Integer.MAX_VALUE;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public SchemaNode getProperties() {
		return properties;
	}

	@Override
	public Map<String, AttributeDefinition> getAttributes() {
		return attributes;
	}

	@Override
	public List<String> getValidSourceTypes() {
		return validSourceTypes;
	}

	public int getMinOccurrence() {
		return minOccurrence;
	}
	
	public int getMaxOccurrence() {
		return maxOccurrence;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProperties(SchemaNode properties) {
		this.properties = properties;
	}

	public void setAttributes(Map<String, AttributeDefinition> attributes) {
		this.attributes = attributes;
	}

	public void setValidSourceTypes(List<String> validSourceTypes) {
		this.validSourceTypes = validSourceTypes;
	}

	public void setMinOccurrence(int minOccurrence) {
		this.minOccurrence = minOccurrence;
	}

	public void setMaxOccurrence(int maxOccurrence) {
		this.maxOccurrence = maxOccurrence;
	}
}
