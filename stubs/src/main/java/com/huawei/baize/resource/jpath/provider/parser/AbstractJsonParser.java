/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * base of a JSON parser provider whose containers are java.util.Map and java.util.List. Reading and
 * writing those containers is done by the json-path library's AbstractJsonProvider; a subclass supplies
 * parsing, serialising and the container factories.
 */
package com.huawei.baize.resource.jpath.provider.parser;

import com.jayway.jsonpath.spi.json.AbstractJsonProvider;

import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class AbstractJsonParser extends AbstractJsonProvider implements JsonParserProvider {
    @Override
    public Object parse(InputStream jsonStream, String charset) {
        return parse(jsonStream, Charset.forName(charset));
    }
}
