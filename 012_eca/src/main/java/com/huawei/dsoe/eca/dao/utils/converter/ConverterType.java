/*
 * Lists the field conversion strategies that a ConvertPolicy annotation selects. Each constant
 * holds one FieldConverter instance, which getConverter returns. That instance is created once
 * with the constant and shared by every caller, so a converter must not keep per-call state.
 */
package com.huawei.dsoe.eca.dao.utils.converter;

/**
 * ConverterType
 */
public enum ConverterType {
    /**
     * RAW_DATA
     */
    RAW_DATA(new TransparencyConverter()),
    /**
     * BYTE_ENUM
     */
    BYTE_ENUM(new ByteEnumConverter()),
    /**
     * DATE_TIME
     */
    DATE_TIME(new DateTimeConverter()),
    /**
     * JSON_NODE
     */
    JSON_NODE(new JsonNodeConverter()),
    /**
     * JSON_OBJECT
     */
    JSON_OBJECT(new JsonObjectConverter()),
    /**
     * JSON_LIST
     */
    JSON_LIST(new JsonListConverter()),
    /**
     * NAME_VALUE
     */
    NAME_VALUE(new NameValueConverter()),
    /**
     * UUID_BYTE
     */
    UUID_BYTE(new UUIDConverter());
    private FieldConverter converter;

    ConverterType(FieldConverter converter) {
        this.converter = converter;
    }

    public FieldConverter getConverter() {
        return this.converter;
    }
}
