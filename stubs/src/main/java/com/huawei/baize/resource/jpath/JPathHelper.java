/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * entry point for JSON paths - compiles a path (with its filter predicates) into a PathContext and reads
 * a path from a document in one step. Paths are parsed by the json-path library.
 */
package com.huawei.baize.resource.jpath;

import com.huawei.baize.resource.jpath.exception.BaizeInvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.JsonPathException;

public final class JPathHelper {
    private JPathHelper() {
    }

    /**
     * Compiles a path; each "[?]" in it takes the next of the given predicates.
     *
     * @throws BaizeInvalidPathException if the path is empty or not valid
     */
    public static PathContext compile(String path, Predicate... filters) {
        try {
            return new PathContext(JsonPath.compile(path, filters));
        } catch (JsonPathException | IllegalArgumentException e) {
            throw new BaizeInvalidPathException(e.getMessage(), e);
        }
    }

    /**
     * Reads the path from the document with no option set: a path that matches nothing throws
     * BaizePathNotFoundException.
     */
    public static <T> T read(Object json, String path) {
        return compile(path).read(json, JPathConfig.DEFAULT);
    }
}
