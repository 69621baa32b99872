/*
 * Capability type model that adds properties, attributes and valid source types to the common
 * entity fields inherited from EntityTypeImpl, which its parser fills through setName,
 * setDerivedFrom, setDescription and setMetadata.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.AttributeDefinition;
import com.huawei.dsoe.metamodel.CapabilityType;
import com.huawei.dsoe.metamodel.SchemaNode;

import java.util.List;
import java.util.Map;

public class CapabilityTypeImpl extends EntityTypeImpl implements CapabilityType {

	private SchemaNode properties;
	private Map<String, AttributeDefinition> attributes;
	/**
	 * Stored as given; all three fields stay null unless a setter is called.
	 */
	private List<String> validSourceTypes;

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

	public void setProperties(SchemaNode properties) {
		this.properties = properties;
	}

	public void setAttributes(Map<String, AttributeDefinition> attributes) {
		this.attributes = attributes;
	}

	public void setValidSourceTypes(List<String> validSourceTypes) {
		this.validSourceTypes = validSourceTypes;
	}

}
