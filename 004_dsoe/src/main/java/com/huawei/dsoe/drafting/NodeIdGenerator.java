/*
 * Hands out node ids as random UUID strings, a new one for each call.
 */
package com.huawei.dsoe.drafting;

import java.util.UUID;

public class NodeIdGenerator {
    public NodeIdGenerator() {
    }

    public String nextId() {
        return UUID.randomUUID().toString();
    }
}
