/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.AllocUuid, written from its
 * callers in this project: the template function allocUuid() gives a new random UUID.
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.UUID;

public class AllocUuid implements TemplateMethodModelEx {
    private static final String METHOD_NAME = "allocUuid";

    public String getMethodName() {
        return METHOD_NAME;
    }

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize(METHOD_NAME, arguments, 0, 0);
        return new SimpleScalar(UUID.randomUUID().toString());
    }
}
