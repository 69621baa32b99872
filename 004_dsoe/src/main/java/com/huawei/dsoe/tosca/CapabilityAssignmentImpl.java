/*
 * Mutable holder for a parsed capability assignment: its parser fills name, properties and
 * attributes through the setters, and consumers read them through the CapabilityAssignment
 * getters.
 */
package com.huawei.dsoe.tosca;

import com.huawei.dsoe.metamodel.CapabilityAssignment;
import com.huawei.dsoe.metamodel.JsonPlusFunctionTpl;

public class CapabilityAssignmentImpl implements CapabilityAssignment {
	
	private String name;
	/**
	 * Both templates stay null until a setter is called.
	 */
	private JsonPlusFunctionTpl properties;
	private JsonPlusFunctionTpl attributes;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public JsonPlusFunctionTpl getProperties() {
		return properties;
	}

	@Override
	public JsonPlusFunctionTpl getAttributes() {
		return attributes;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setProperties(JsonPlusFunctionTpl properties) {
		this.properties = properties;
	}

	public void setAttributes(JsonPlusFunctionTpl attributes) {
		this.attributes = attributes;
	}
}
