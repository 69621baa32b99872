/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.freemarker.impl.JsonParser, written from its
 * callers in this project: the template function fromJson(text) parses JSON text into hashes, sequences and scalars
 * the template can walk. Empty text gives nothing (a missing value).
 */
package com.huawei.netmatrix.unicbb.freemarker.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JsonParser implements TemplateMethodModelEx {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        FuncArgs.checkSize("fromJson", arguments, 1, 1);
        String text = FuncArgs.text(arguments, 0);
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return MAPPER.readValue(text, Object.class);
        } catch (IOException e) {
            throw new TemplateModelException("fromJson argument is not valid json", e);
        }
    }
}
