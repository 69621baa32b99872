/*
 * Data holder for a template's request body expression, which is only stored and read here.
 */
package com.huawei.dsoe.respkg.model;

/**
 * 此类为action模板请求
 */
public class ActionTemplateRequest {
    private AbstractExpression body;

    public AbstractExpression getBody() {
        return body;
    }

    public void setBody(AbstractExpression body) {
        this.body = body;
    }
}
