/*
 * Turns a Constraints object into an error string for each kind of value. Each check appends a
 * message ending in SEP, so an empty result means the value passed. The typed validators report
 * any non-empty result.
 */
package com.huawei.dsoe.validator;

import com.huawei.dsoe.metamodel.Constraints;

import java.util.List;
import java.util.Map;

/**
 * Constraints校验
 */
final class ConstraintsValidator {
    private static final String SEP = ";";

    private ConstraintsValidator() {
    }

    /**
     * A null string skips all checks and returns an empty message.
     */
    static String validateString(Constraints cons, String input) {
        StringBuilder ret = new StringBuilder();
        if (input != null) {
            checkEqual(cons, input, ret);
            checkLength(cons, input.length(), ret);
            checkValidValue(cons, input, ret);
            // String.matches needs the whole string to match, so pattern "[a-z]+" rejects "ab1"
            // even though it starts with letters.
            if (null != cons.getPattern() && !input.matches(cons.getPattern())) {
                ret.append("must match pattern ").append(cons.getPattern()).append(SEP);
            }
        }
        return ret.toString();
    }

    static String validateMap(Constraints cons, Map<String, Object> input) {
        StringBuilder ret = new StringBuilder();
        checkLength(cons, input.size(), ret);
        return ret.toString();
    }

    static String validateList(Constraints cons, List<Object> list) {
        StringBuilder ret = new StringBuilder();
        checkLength(cons, list.size(), ret);
        return ret.toString();
    }

    static String validateNumber(Constraints cons, Number number) {
        // Returns null for a null number, which StringUtils.isEmpty in the callers treats as no
        // error.
        if (null == number) {
            return null;
        }

        StringBuilder ret = new StringBuilder();
        checkEqual(cons, number, ret);

        // Bounds are compared as doubles, so mixed Integer and Double values compare by numeric
        // value: greaterThan 5 rejects 5 and accepts 5.1, while greaterOrEqual 5 accepts 5.
        if (null != cons.getGreaterThan()
                && cons.getGreaterThan().doubleValue() >= number.doubleValue()) {
            ret.append("must greater than ").append(cons.getGreaterThan()).append(SEP);
        }

        if (null != cons.getGreaterOrEqual()
                && cons.getGreaterOrEqual().doubleValue() > number.doubleValue()) {
            ret.append("must greater or equal than ").append(cons.getGreaterOrEqual()).append(SEP);
        }

        // lessThan 10 rejects 10, whereas lessOrEqual 10 accepts 10 and rejects 10.5.
        if (null != cons.getLessThan()
                && cons.getLessThan().doubleValue() <= number.doubleValue()) {
            ret.append("must less than ").append(cons.getLessThan()).append(SEP);
        }

        if (null != cons.getLessOrEqual()
                && cons.getLessOrEqual().doubleValue() < number.doubleValue()) {
            ret.append("must less or equal than ").append(cons.getLessOrEqual()).append(SEP);
        }

        checkInRange(cons, number, ret);
        checkValidValue(cons, number, ret);

        return ret.toString();
    }

    static String validateBoolean(Constraints cons, Boolean bool) {
        StringBuilder ret = new StringBuilder();
        checkEqual(cons, bool, ret);
        checkValidValue(cons, bool, ret);
        return ret.toString();
    }

    /**
     * Uses equals, so numbers boxed as different types fail, for example a Long 3 against an
     * Integer 3, unlike the double-based bound checks.
     */
    private static void checkEqual(Constraints cons, Object obj, StringBuilder ret) {
        if (null != cons.getEqual() && !cons.getEqual().equals(obj)) {
            ret.append("must equal to ").append(cons.getEqual()).append(SEP);
        }
    }

    /**
     * The first two elements are read as an inclusive low and high pair, so with [1, 10] both 1
     * and 10 pass and 0 and 11 fail.
     */
    private static void checkInRange(Constraints cons, Number number, StringBuilder ret) {
        if (null != cons.getInRange()) {
            if (number.doubleValue() < cons.getInRange().get(0).doubleValue()
                    || number.doubleValue() > cons.getInRange().get(1).doubleValue()) {
                ret.append("must in range ").append(cons.getInRange()).append(SEP);
            }
        }
    }

    /**
     * Passes when any non-null listed value equals obj; null entries are skipped, so a null obj
     * never matches, and equals is type-sensitive as in checkEqual.
     */
    private static void checkValidValue(Constraints cons, Object obj, StringBuilder ret) {
        if (null != cons.getValidValues()) {
            boolean flag = false;
            for (Object ele :
                    cons.getValidValues()) {
                if (null != ele && ele.equals(obj)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                ret.append("valid_values is ").append(cons.getValidValues()).append(SEP);
            }
        }
    }

    static String validateAnyData(Constraints cons, Object obj) {
        // todo:任意数据类型校验
        return "";
    }

    /**
     * Used for string length, map entry count and list size. The exact, minimum and maximum checks
     * are independent, so a 2-element list with length 3 and minLength 5 yields "size must be
     * 3;minimum size is 5;".
     */
    private static void checkLength(Constraints cons, int realLength, StringBuilder ret) {
        if (null != cons.getLength()
                && realLength != cons.getLength()) {
            ret.append("size must be ").append(cons.getLength()).append(SEP);
        }
        if (null != cons.getMinLength()
                && realLength < cons.getMinLength()) {
            ret.append("minimum size is ").append(cons.getMinLength()).append(SEP);
        }
        if (null != cons.getMaxLength()
                && realLength > cons.getMaxLength()) {
            ret.append("maximum size is ").append(cons.getMaxLength()).append(SEP);
        }
    }
}
