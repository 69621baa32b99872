/*
 * Holds the two expressions of a notification template, one for node properties and one for node
 * attributes, as a plain bean that callers fill through setters and read back through getters.
 */
package com.huawei.dsoe.respkg.model;

public class NotifyTemplate {
    private AbstractExpression nodeProperties;
    
    private AbstractExpression nodeAttributes;
    
    public void setNodeProperties(AbstractExpression nodeProperties) {
        this.nodeProperties = nodeProperties;
    }
    
    public void setNodeAttributes(AbstractExpression nodeAttributes) {
        this.nodeAttributes = nodeAttributes;
    }
    
    public AbstractExpression getNodeProperties() {
        return nodeProperties;
    }
    
    public AbstractExpression getNodeAttributes() {
        return nodeAttributes;
    }
}
