/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.BoolValue, written from its
 * callers in this project: the template function bval(x) gives x as a boolean. Booleans stay as they are, text is
 * true only for "true" (any case), numbers are true when not zero, and a missing value is false.
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

public class BoolValue implements TemplateMethodModelEx {
    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize("bval", arguments, 1, 1);
        Object value = FuncArgs.unwrap(arguments, 0);
        boolean result;
        if (value instanceof Boolean) {
            result = (Boolean) value;
        } else if (value instanceof Number) {
            result = ((Number) value).doubleValue() != 0;
        } else {
            result = value != null && Boolean.parseBoolean(value.toString().trim());
        }
        return result ? TemplateBooleanModel.TRUE : TemplateBooleanModel.FALSE;
    }
}
