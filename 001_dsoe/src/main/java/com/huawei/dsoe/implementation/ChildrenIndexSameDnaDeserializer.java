/*
 * Turns the three JSON forms of a nickname's children into a ChildrenIndexSameDna by checking the
 * current token. An array becomes a list of children, an object becomes a single child with its
 * key, and anything else is read as a single child number.
 */
package com.huawei.dsoe.implementation;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.List;

public class ChildrenIndexSameDnaDeserializer extends StdDeserializer<ChildrenIndexSameDna> {

    private static final long serialVersionUID = -6804584088044018887L;

    public ChildrenIndexSameDnaDeserializer() {
        super(ChildrenIndexSameDna.class);
    }

    @Override
    public ChildrenIndexSameDna deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        if (jp.currentToken() == JsonToken.START_ARRAY) {
            // Builds List<ChildIndex> as a runtime type so Jackson binds each element as a
            // ChildIndex, which a raw List.class would not do.
            CollectionType javaType = ctxt.getTypeFactory().constructCollectionType(List.class, ChildIndex.class);

            List<ChildIndex> children = ctxt.readValue(jp, javaType);

            return new ChildrenIndexSameDna(children);
        } else if (jp.currentToken() == JsonToken.START_OBJECT) {
            ChildIndex child = ctxt.readValue(jp, ChildIndex.class);

            return new ChildrenIndexSameDna(child);
        } else {
            // Covers JSON strings and any other scalar that Jackson can coerce to a String.
            String childId = ctxt.readValue(jp, String.class);

            return new ChildrenIndexSameDna(childId);
        }
    }
}
