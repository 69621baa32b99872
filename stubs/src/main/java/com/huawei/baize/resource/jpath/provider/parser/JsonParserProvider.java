/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * the JSON model a path works on - how text is parsed, how containers are created, read and written.
 * It is the provider contract of the json-path library (com.jayway.jsonpath), which evaluates the paths,
 * plus parsing from a stream with a java.nio Charset.
 */
package com.huawei.baize.resource.jpath.provider.parser;

import com.jayway.jsonpath.spi.json.JsonProvider;

import java.io.InputStream;
import java.nio.charset.Charset;

public interface JsonParserProvider extends JsonProvider {
    /**
     * Marks a value that is not there (a missing property), as opposed to a value that is null.
     */
    Object INVALID_OBJECT = JsonProvider.UNDEFINED;

    Object parse(InputStream jsonStream, Charset charset);
}
