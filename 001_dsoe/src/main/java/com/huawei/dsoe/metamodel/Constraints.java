/*
 * Mutable holder for value constraints: equality, numeric bounds, a range, allowed values, string
 * lengths, a pattern, a schema and two boolean switches. Setters store values without checks, and
 * getters return them as stored. Object-typed fields stay null until set. Bound fields are typed
 * as Number, so any numeric type fits.
 */
package com.huawei.dsoe.metamodel;

import java.util.List;

public class Constraints {
    /**
     * Object-typed, so it can hold a value of any type.
     */
    private Object equal;
    private Number greaterThan;
    private Number greaterOrEqual;
    private Number lessThan;
    private Number lessOrEqual;
    /**
     * A list of Number; neither its size nor its order is checked here.
     */
    private List<Number> inRange;
    private List<Object> validValues;
    private Integer length;
    private Integer minLength;
    private Integer maxLength;
    private String  pattern;
    private String  schema;
    /**
     * Primitive flags default to false and can never be null, unlike the fields above.
     */
    private boolean allowAdditional;
    private boolean autoConvert;

    /**
     * Takes a boxed Boolean so that null maps to false: Boolean.TRUE.equals(null) is false, while
     * unboxing a null Boolean would throw a NullPointerException.
     */
    public void setAllowAdditional(Boolean allowAdditional) {
        this.allowAdditional = Boolean.TRUE.equals(allowAdditional);
    }

    /**
     * Follows the same null-to-false rule as setAllowAdditional.
     */
    public void setAutoConvert(Boolean autoConvert) {
        this.autoConvert = Boolean.TRUE.equals(autoConvert);
    }

    public Object getEqual() {
        return equal;
    }

    public Number getGreaterThan() {
        return greaterThan;
    }

    public Number getGreaterOrEqual() {
        return greaterOrEqual;
    }

    public Number getLessThan() {
        return lessThan;
    }

    public Number getLessOrEqual() {
        return lessOrEqual;
    }

    public List<Number> getInRange() {
        return inRange;
    }

    public List<Object> getValidValues() {
        return validValues;
    }

    public Integer getLength() {
        return length;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public String getPattern() {
        return pattern;
    }

    public String getSchema() {
        return schema;
    }

    public boolean isAllowAdditional() {
        return allowAdditional;
    }

    public boolean isAutoConvert() {
        return autoConvert;
    }

    public void setEqual(Object equal) {
        this.equal = equal;
    }

    public void setGreaterThan(Number greaterThan) {
        this.greaterThan = greaterThan;
    }

    public void setGreaterOrEqual(Number greaterOrEqual) {
        this.greaterOrEqual = greaterOrEqual;
    }

    public void setLessThan(Number lessThan) {
        this.lessThan = lessThan;
    }

    public void setLessOrEqual(Number lessOrEqual) {
        this.lessOrEqual = lessOrEqual;
    }

    public void setInRange(List<Number> inRange) {
        this.inRange = inRange;
    }

    public void setValidValues(List<Object> validValues) {
        this.validValues = validValues;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
