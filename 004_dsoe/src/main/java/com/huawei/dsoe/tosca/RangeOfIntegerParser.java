/*
 * Parses integer ranges written as two-element lists. parse builds a RangeOfIntegerImpl from [min,
 * max], and parseNumber checks that a keyed entry holds exactly two numbers.
 */
package com.huawei.dsoe.tosca;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RangeOfIntegerParser extends AbstractModelParser {

    /**
     * The exact element count parse requires, not an initial list size.
     */
    public static final int DEFAULT_CAPACITY = 2;


    @Override
    public RangeOfIntegerImpl parse(ToscaParseContext context, Object raw) {
        if (raw == null) {
            return null;
        } else if (raw instanceof List) {
            List<?> rawList = (List<?>) raw;
            if (rawList.size() != DEFAULT_CAPACITY) {
                context.reportError("require integer range like [min,max]");
                return null;
            }
            RangeOfIntegerImpl model = new RangeOfIntegerImpl();
            Object min = rawList.get(0);
            if (min instanceof Integer) {
                model.setMinThreshold((Integer) min);
            } else {
                context.reportError("min threshold of integer range should be integer");
                return null;
            }
            Object max = rawList.get(1);
            if (max instanceof Integer) {
                model.setMaxThreshold((Integer) max);
            } else if ("UNBOUNDED".equals(max)) {
                model.setMaxThreshold(Integer.MAX_VALUE);
            } else {
                context.reportError("max threshold of integer range should be integer or UNBOUNDED");
                return null;
            }
            return model;
        } else {
            context.reportError("require integer range like [min,max]");
            return null;
        }

    }


    /**
     * Non-numbers are skipped rather than rejected on sight. So [0, 2.5] returns both values,
     * while [1, "a"] keeps one and falls through to the error. An absent key returns null without
     * reporting anything.
     */
    static List<Number> parseNumber(ToscaParseContext context, Map<?, ?> parentData, String key) {
        Object raw = parentData.get(key);
        if (raw == null) {
            return null;
        } else if (raw instanceof List) {
            List<?> rawList = (List<?>) raw;
            if (rawList.size() == 2) {
                List<Number> numList = new ArrayList<>();
                for (Object it : rawList) {
                    if (it instanceof Number) {
                        numList.add((Number) it);
                    }
                }
                if (numList.size() == 2) {
                    return numList;
                }
            }
        }
        context.reportError(key, "require list of two number");
        return null;
    }
}
