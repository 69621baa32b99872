/*
 * Signals a rule definition problem by passing an error code and any detail arguments unchanged to
 * the InnerServiceException base constructor.
 */
package com.huawei.dsoe.ruleengine.exception;

import com.huawei.dsoe.cbb.exception.InnerServiceException;

/**
 * 规则定义消息异常类
 *
 */
public class RuleDefineException extends InnerServiceException {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 2163684191450146994L;

    public RuleDefineException(String errorCode, String... detailArgs) {
        super(errorCode, detailArgs);
    }
}
