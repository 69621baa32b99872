/*
 * Stand-in for the outside framework class of the same name (written from its callers in this project):
 * turns each value a path matches into the value written back in its place (PathContext.map).
 */
package com.huawei.baize.resource.jpath;

public interface Converter {
    Object convert(Object currentValue, JPathConfig configuration);
}
