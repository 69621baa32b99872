/*
 * Holds four expressions for a node instance: properties and attributes, plus a second pair for
 * the response's properties and attributes. It is a plain bean with no logic, so each expression
 * is stored by its setter, read back by its getter, and stays null until set.
 */
package com.huawei.dsoe.respkg.model;

public class RspNodeInstanceTemplate {
    private AbstractExpression properties;
    
    private AbstractExpression attributes;
    
    private AbstractExpression responseProperties;
    
    private AbstractExpression responseAttributes;
    
    public AbstractExpression getProperties() {
        return properties;
    }
    
    public AbstractExpression getAttributes() {
        return attributes;
    }
    
    public AbstractExpression getResponseProperties() {
        return responseProperties;
    }
    
    public AbstractExpression getResponseAttributes() {
        return responseAttributes;
    }
    
    public void setProperties(AbstractExpression properties) {
        this.properties = properties;
    }
    
    public void setAttributes(AbstractExpression attributes) {
        this.attributes = attributes;
    }
    
    public void setResponseProperties(AbstractExpression responseProperties) {
        this.responseProperties = responseProperties;
    }
    
    public void setResponseAttributes(AbstractExpression responseAttributes) {
        this.responseAttributes = responseAttributes;
    }
}
