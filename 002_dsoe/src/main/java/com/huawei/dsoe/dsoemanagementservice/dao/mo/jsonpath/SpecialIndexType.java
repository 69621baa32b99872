/*
 * Names three kinds of special index, each with a dotted name returned by toString and getName,
 * while Jackson reads and writes the separate @JsonProperty labels.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum  SpecialIndexType{
    @JsonProperty("SpecialIndexIntent")
    SPECIAL_INDEX_INTENT("special.index.intent"),
    @JsonProperty("SpecialIndexIntentUncommitted")
    SPECIAL_INDEX_INTENT_UNCOMMITTED("special.index.intent.uncommitted"),
    @JsonProperty("SpecialIndexImpl")
    SPECIAL_INDEX_IMPL("special.index.impl");

    @Override
    public String toString() {
        return name;
    }

    private final String name;

    SpecialIndexType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
