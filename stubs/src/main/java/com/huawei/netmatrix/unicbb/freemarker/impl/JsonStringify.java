/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.JsonStringify, written from
 * its callers in this project: the template function toJson(x) gives the JSON text of x (null fields kept).
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.util.List;

public class JsonStringify implements TemplateMethodModelEx {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize("toJson", arguments, 1, 1);
        try {
            return new SimpleScalar(MAPPER.writeValueAsString(FuncArgs.unwrap(arguments, 0)));
        } catch (JsonProcessingException e) {
            throw new TemplateModelException("toJson cannot write the value as json", e);
        }
    }
}
