/*
 * Data holder for the expressions a template applies to a response. ActionTemplate skips any stage
 * whose expression is null, except result, which falls back to the body.
 */
package com.huawei.dsoe.respkg.model;

/**
 *此类为action模板响应
 */
public class ActionTemplateResponse {
    private AbstractExpression body;

    private RspNodeInstanceTemplate rspToNodes;

    private AbstractExpression result;

    /**
     * ActionTemplate accepts only a map or null from this expression. Any other value is reported
     * as an error.
     */
    private AbstractExpression global;

    public AbstractExpression getBody() {
        return body;
    }

    public RspNodeInstanceTemplate getRspToNodes() {
        return rspToNodes;
    }

    public AbstractExpression getResult() {
        return result;
    }

    public AbstractExpression getGlobal() {
        return global;
    }

    public void setBody(AbstractExpression body) {
        this.body = body;
    }

    public void setRspToNodes(RspNodeInstanceTemplate rspToNodes) {
        this.rspToNodes = rspToNodes;
    }

    public void setResult(AbstractExpression result) {
        this.result = result;
    }

    public void setGlobal(AbstractExpression global) {
        this.global = global;
    }
}
