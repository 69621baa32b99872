/*
 * Response part of a restful action template. It holds five expressions that
 * RestfulActionTemplateParser reads from the responseCode, responseExist, responseException,
 * exceptionIgnore and onResponseFinish keys, in addition to the inherited base response fields. It
 * is a plain bean: each setter stores one expression and each getter returns it, null until set.
 */
package com.huawei.dsoe.respkg.restful;

import com.huawei.dsoe.respkg.model.AbstractExpression;
import com.huawei.dsoe.respkg.model.ActionTemplateResponse;

public class RestfulActionTemplateResponse extends ActionTemplateResponse {
    private AbstractExpression responseCode;
    
    private AbstractExpression responseExist;
    
    private AbstractExpression responseException;
    
    private AbstractExpression exceptionIgnore;
    
    private AbstractExpression onResponseFinish;
    
    public AbstractExpression getResponseCode() {
        return responseCode;
    }
    
    public AbstractExpression getResponseExist() {
        return responseExist;
    }
    
    public AbstractExpression getResponseException() {
        return responseException;
    }
    
    public AbstractExpression getExceptionIgnore() {
        return exceptionIgnore;
    }
    
    public AbstractExpression getOnResponseFinish() {
        return onResponseFinish;
    }
    
    public void setResponseCode(AbstractExpression responseCode) {
        this.responseCode = responseCode;
    }
    
    public void setResponseExist(AbstractExpression responseExist) {
        this.responseExist = responseExist;
    }
    
    public void setResponseException(AbstractExpression responseException) {
        this.responseException = responseException;
    }
    
    public void setExceptionIgnore(AbstractExpression exceptionIgnore) {
        this.exceptionIgnore = exceptionIgnore;
    }
    
    public void setOnResponseFinish(AbstractExpression onResponseFinish) {
        this.onResponseFinish = onResponseFinish;
    }
}
