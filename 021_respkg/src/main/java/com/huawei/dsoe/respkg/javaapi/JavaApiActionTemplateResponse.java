/*
 * Holds the three response expressions a javaapi action template may declare, responseCode,
 * responseExist and exceptionIgnore, as filled in by JavaApiActionTemplateParser; it adds no
 * evaluation logic of its own.
 */
package com.huawei.dsoe.respkg.javaapi;

import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ActionTemplateResponse;

public class JavaApiActionTemplateResponse extends ActionTemplateResponse {
    private AbstractExpression responseCode;
    private AbstractExpression responseExist;
    private AbstractExpression exceptionIgnore;

    public AbstractExpression getResponseCode() {
        return responseCode;
    }

    public AbstractExpression getResponseExist() {
        return responseExist;
    }

    public AbstractExpression getExceptionIgnore() {
        return exceptionIgnore;
    }

    public void setResponseCode(AbstractExpression responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseExist(AbstractExpression responseExist) {
        this.responseExist = responseExist;
    }

    public void setExceptionIgnore(AbstractExpression exceptionIgnore) {
        this.exceptionIgnore = exceptionIgnore;
    }
}
