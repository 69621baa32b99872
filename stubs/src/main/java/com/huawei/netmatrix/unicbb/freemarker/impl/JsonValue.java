/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.JsonValue, written from its
 * callers in this project: the template function jsonValue(x) (also registered as jval) writes x as a JSON value,
 * so a template can put it straight into JSON text: text is quoted and escaped, numbers and booleans stay bare,
 * hashes and sequences become JSON objects and arrays, and a missing value is null.
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

public class JsonValue implements TemplateMethodModelEx {
    private static final String METHOD_NAME = "jsonValue";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public String getMethodName() {
        return METHOD_NAME;
    }

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize(METHOD_NAME, arguments, 1, 1);
        try {
            return new SimpleScalar(MAPPER.writeValueAsString(FuncArgs.unwrap(arguments, 0)));
        } catch (JsonProcessingException e) {
            throw new TemplateModelException("jsonValue cannot write the value as json", e);
        }
    }
}
