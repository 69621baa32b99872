/*
 * Defines the lessequal function on top of FuncComparator.
 */
package com.huawei.dsoe.functions;

public class FuncLessEqual extends FuncComparator {
    public static final String NAME = "lessequal";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected boolean comparator(Object curr, Object next) {
        // True only when curr is strictly greater than next, with both read as doubles.
        return ((Number)curr).doubleValue() > ((Number)next).doubleValue();
    }

}
