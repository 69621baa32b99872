/*
 * Writes a ChildrenIndexSameDna back in the forms the deserializer accepts. A single child without
 * a key becomes a plain string, a keyed single child becomes an object with number and
 * primary_key, and a list becomes an array of ChildIndex objects.
 */
package com.huawei.dsoe.implementation;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class ChildrenIndexSameDnaSerializer extends StdSerializer<ChildrenIndexSameDna> {

    private static final long serialVersionUID = 789983553039933407L;

    public ChildrenIndexSameDnaSerializer() {
        super(ChildrenIndexSameDna.class);
    }

    @Override
    public void serialize(ChildrenIndexSameDna children, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        // Tested before the singleton flag, so the array branch is reached only when a list is
        // present.
        if (children.getSingleNode() == null && children.getMultiNodes() == null) {
            jgen.writeString(children.getSingleNode());
        } else if (children.isSingleton()) {
            if (children.getSingleNodeKey() == null) {
                jgen.writeString(children.getSingleNode());
            } else {
                // A temporary ChildIndex reuses its own Jackson mapping, so the key is written
                // under "primary_key" and the null routenode is left out.
                ChildIndex idx = new ChildIndex();
                idx.setNumber(children.getSingleNode());
                idx.setPrimaryKey(children.getSingleNodeKey());
                jgen.writeObject(idx);
            }
        } else {
            jgen.writeStartArray();
            for (ChildIndex idx : children.getMultiNodes()) {
                jgen.writeObject(idx);
            }
            jgen.writeEndArray();
        }
    }
}
