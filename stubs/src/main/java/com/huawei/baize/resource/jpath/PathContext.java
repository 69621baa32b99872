/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * a compiled JSON path that reads, sets, adds, puts, deletes and converts the values it matches in a JSON
 * document (Jackson trees or plain Map/List data). The evaluation is done by the json-path library; its
 * errors come out as the Baize path exceptions. Write operations change the document in place and return
 * it, also when the path matched nothing and the error was suppressed.
 */
package com.huawei.baize.resource.jpath;

import com.huawei.baize.resource.jpath.exception.BaizeInvalidPathException;
import com.huawei.baize.resource.jpath.exception.BaizePathNotFoundException;
import com.huawei.baize.resource.json.exception.BaizeInvalidJsonException;
import com.jayway.jsonpath.InvalidJsonException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.JsonPathException;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.function.Supplier;

public class PathContext {
    private final JsonPath jsonPath;

    PathContext(JsonPath jsonPath) {
        this.jsonPath = jsonPath;
    }

    /**
     * The matched value, or a list of them for a path that can match many.
     */
    @SuppressWarnings("unchecked")
    public <T> T read(Object json, JPathConfig config) {
        return (T) translate(() -> jsonPath.read(json, config.toConfiguration(json)));
    }

    /**
     * Replaces each matched value by newValue.
     */
    public <T> T set(Object json, Object newValue, JPathConfig config) {
        translate(() -> jsonPath.set(json, newValue, config.toConfiguration(json)));
        return document(json);
    }

    /**
     * Appends value to each matched array.
     */
    public <T> T add(Object json, Object value, JPathConfig config) {
        translate(() -> jsonPath.add(json, value, config.toConfiguration(json)));
        return document(json);
    }

    /**
     * Puts key: value into each matched object.
     */
    public <T> T put(Object json, String key, Object value, JPathConfig config) {
        translate(() -> jsonPath.put(json, key, value, config.toConfiguration(json)));
        return document(json);
    }

    /**
     * Removes each matched value from its parent.
     */
    public <T> T delete(Object json, JPathConfig config) {
        translate(() -> jsonPath.delete(json, config.toConfiguration(json)));
        return document(json);
    }

    /**
     * Replaces each matched value by what the converter makes of it.
     */
    public <T> T map(Object json, Converter converter, JPathConfig config) {
        translate(() -> jsonPath.map(json, (currentValue, configuration) -> converter.convert(currentValue, config),
            config.toConfiguration(json)));
        return document(json);
    }

    @SuppressWarnings("unchecked")
    private static <T> T document(Object json) {
        return (T) json;
    }

    /**
     * Runs a json-path library call, turning its errors into the Baize exceptions.
     */
    static Object translate(Supplier<Object> call) {
        try {
            return call.get();
        } catch (PathNotFoundException e) {
            throw new BaizePathNotFoundException(e.getMessage(), e);
        } catch (InvalidJsonException e) {
            throw new BaizeInvalidJsonException(e.getMessage(), e);
        } catch (JsonPathException e) {
            throw new BaizeInvalidPathException(e.getMessage(), e);
        }
    }
}
